/*
 * Lists poem titles from the cursor poems() returns, by default the poems of the category in the
 * "catID" argument. Subclasses override poems() to change the source. A tap stores the row id as
 * MainActivity's current poem and shows the viewer, which reads that id.
 */
package air.com.arsnetworks.poems;

import air.com.arsnetworks.poems.utils.DatabaseHelper;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

public class PoemListFragment extends ListFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // SimpleCursorAdapter requires an _id column, so every poems() query aliases its id as
        // _id.
        setListAdapter(new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, poems(), new String[]{"title"}, new int[]{android.R.id.text1}, 0));
    }

    protected Cursor poems() {
        return new DatabaseHelper(getActivity()).getPoems(getArguments().getLong("catID"));
    }

    @Override
    public void onDestroyView() {
        ((SimpleCursorAdapter) getListAdapter()).changeCursor(null);
        super.onDestroyView();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The viewer takes its poem id from this static field, not from arguments, so the field
        // must be set before showFragment.
        MainActivity.currentPoemId = id;
        MainActivity.showFragment(MainActivity.viewerFragment, null, true, true, "ViewerFrag");
    }
}
