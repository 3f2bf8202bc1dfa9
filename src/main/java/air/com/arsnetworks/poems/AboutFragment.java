/*
 * Builds the about screen as a bare text view holding the poet's name and description, read once
 * from the bundled database.
 */
package air.com.arsnetworks.poems;

import air.com.arsnetworks.poems.utils.DatabaseHelper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
        TextView text = new TextView(getActivity());
        text.setText(databaseHelper.getPoetDescription());
        // The helper is closed right after its one lookup, since the view already holds the
        // returned string.
        databaseHelper.close();
        return text;
    }
}
