/*
 * Reuses the poem list screen, filled from saved favorites rather than a category's poems.
 */
package air.com.arsnetworks.poems;

import air.com.arsnetworks.poems.utils.FavoritesManager;

import android.database.Cursor;

public class FavoritesFragment extends PoemListFragment {

    @Override
    protected Cursor poems() {
        return new FavoritesManager(getActivity()).getFavorites();
    }
}
