/*
 * Reads and writes the favorite table in the same database through its own DatabaseHelper. The
 * helper stays open until close() is called, except that closing the getFavorites cursor also
 * closes it.
 */
package air.com.arsnetworks.poems.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

public class FavoritesManager {

    private final DatabaseHelper databaseHelper;

    public FavoritesManager(Context context) {
        databaseHelper = new DatabaseHelper(context);
    }

    public boolean isFavorite(long poemId) {
        // Counts rows with this poem_id, and any count above zero means saved.
        return DatabaseUtils.queryNumEntries(databaseHelper.getReadableDatabase(), "favorite", "poem_id = " + poemId) > 0;
    }

    public void addFavorite(long id, long poemId, String title) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("poem_id", poemId);
        values.put("title", title);
        // If a constraint rejects the row, insert returns -1 rather than throwing, so a duplicate
        // is silently not saved.
        databaseHelper.getWritableDatabase().insert("favorite", null, values);
    }

    public void close() {
        databaseHelper.close();
    }

    public Cursor getFavorites() {
        // poem_id is exposed as _id, so a tap in the list yields the poem id rather than the
        // favorite's own id.
        return databaseHelper.list("SELECT poem_id _id, title FROM favorite", null);
    }
}
