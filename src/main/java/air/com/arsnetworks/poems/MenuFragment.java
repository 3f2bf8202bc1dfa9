/*
 * Shows the main menu from the menu_items string array. A tap shows the screen at the same
 * position under its tag and adds it to the back stack.
 */
package air.com.arsnetworks.poems;

import air.com.arsnetworks.poems.vahshi.R;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class MenuFragment extends ListFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.menu_items)));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Both arrays match menu_items by position, so positions 0 to 3 are valid. Reordering the
        // menu needs the same change here, or a tap opens the wrong screen.
        Fragment[] screens = {MainActivity.categoryFragment, MainActivity.favoritesFragment, MainActivity.searchFragment, MainActivity.aboutFragment};
        String[] tags = {"CategoryFrag", "FavoritesFrag", "SearchFrag", "AboutFrag"};
        MainActivity.showFragment(screens[position], null, true, true, tags[position]);
    }
}
