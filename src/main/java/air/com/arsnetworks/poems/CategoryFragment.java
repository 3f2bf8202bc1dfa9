/*
 * Lists the child categories of the category whose id arrives in the "catID" argument. A tap shows
 * the poem list, passing the tapped row's id on as its "catID".
 */
package air.com.arsnetworks.poems;

import air.com.arsnetworks.poems.utils.DatabaseHelper;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

public class CategoryFragment extends ListFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The helper is not closed here: the cursor from DatabaseHelper.list closes it when the
        // cursor itself closes.
        setListAdapter(new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, new DatabaseHelper(getActivity()).getCategories(getArguments().getLong("catID")), new String[]{"text"}, new int[]{android.R.id.text1}, 0));
    }

    /**
     * Swapping in a null cursor closes the old one, which also closes the helper that made it.
     */
    @Override
    public void onDestroyView() {
        ((SimpleCursorAdapter) getListAdapter()).changeCursor(null);
        super.onDestroyView();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Bundle b = new Bundle();
        b.putLong("catID", id);
        MainActivity.showFragment(MainActivity.poemListFragment, b, true, true, "PoemListFrag");
    }
}
