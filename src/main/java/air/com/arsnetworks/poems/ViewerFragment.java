/*
 * Loads the poem whose id MainActivity.currentPoemId holds and copies its id, title and text into
 * PoemData. It then shows the title, a blank line and the verses in a scrolling text view.
 */
package air.com.arsnetworks.poems;

import air.com.arsnetworks.poems.utils.DatabaseHelper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

public class ViewerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
        // The id is read only when the view is built, so the poem shown stays fixed until the view
        // is created again.
        PoemData.poemId = MainActivity.currentPoemId;
        PoemData.poemTitle = databaseHelper.getPoemTitle(PoemData.poemId);
        PoemData.poemText = databaseHelper.getPoemText(PoemData.poemId);
        databaseHelper.close();
        TextView text = new TextView(getActivity());
        text.setText(PoemData.poemTitle + "\n\n" + PoemData.poemText);
        ScrollView view = new ScrollView(getActivity());
        view.addView(text);
        return view;
    }
}
