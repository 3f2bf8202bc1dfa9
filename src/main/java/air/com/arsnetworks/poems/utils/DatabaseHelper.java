/*
 * Wraps a prebuilt SQLite database shipped in assets. copyDatabase copies it once into the app's
 * database path, and the helper then opens that file. onCreate and onUpgrade are empty because the
 * schema comes with the copied file. Single values come from first, while list returns cursors
 * whose close also closes this helper, so a caller can hand a cursor to an adapter without keeping
 * the helper.
 */
package air.com.arsnetworks.poems.utils;

import air.com.arsnetworks.poems.BuildConfig;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper {

    private final Context context;

    public DatabaseHelper(Context context) {
        // The asset file and the opened database share this one build-config name.
        super(context, BuildConfig.DB_NAME, null, BuildConfig.DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {}

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    public boolean databaseExists() {
        return context.getDatabasePath(BuildConfig.DB_NAME).exists();
    }

    public void copyDatabase() throws IOException {
        // An existing file is kept, so rows written into it, such as favorites, survive later
        // starts.
        if(databaseExists())
            return;
        File file = context.getDatabasePath(BuildConfig.DB_NAME);
        // The databases folder may not exist yet on a fresh install.
        file.getParentFile().mkdirs();
        InputStream in = context.getAssets().open(BuildConfig.DB_NAME);
        OutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[8192];
        // Copies in 8 KB chunks until read reports end of stream.
        for(int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        out.close();
        in.close();
    }

    /**
     * stringForQuery returns the first column of the first row and throws if no row matches. The
     * single argument is bound as text.
     */
    private String first(String sql, Object arg) {
        return DatabaseUtils.stringForQuery(getReadableDatabase(), sql, new String[]{String.valueOf(arg)});
    }

    public long getFirstCategoryId() {
        // Long.parseLong throws if the poet's cat_id is null.
        return Long.parseLong(first("SELECT cat_id FROM poet WHERE id = ?", BuildConfig.POET_ID));
    }

    public long getFirstPoemId() {
        // The lowest poem id across this poet's categories; for example, poems 1001 and 1002 give
        // 1001.
        return Long.parseLong(first("SELECT p.id FROM poem p JOIN cat c ON p.cat_id = c.id WHERE c.poet_id = ? ORDER BY p.id LIMIT 1", BuildConfig.POET_ID));
    }

    public String getPoetDescription() {
        // The || operator joins name, a blank line and description into one string.
        return first("SELECT name || '\n\n' || description FROM poet WHERE id = ?", BuildConfig.POET_ID);
    }

    public String getPoemTitle(long poemId) {
        return first("SELECT title FROM poem WHERE id = ?", poemId);
    }

    public String getPoemText(long poemId) {
        // The inner query orders verses by vorder, so group_concat joins them one per line; for
        // example, four verses give four lines and three newlines.
        return first("SELECT group_concat(text, '\n') FROM (SELECT text FROM verse WHERE poem_id = ? ORDER BY vorder)", poemId);
    }

    public Cursor list(String sql, Object arg) {
        // A null arg runs the query with no bound parameters, as getFavorites does.
        return new CursorWrapper(getReadableDatabase().rawQuery(sql, arg == null ? null : new String[]{String.valueOf(arg)})) {
            @Override
            public void close() {
                super.close();
                // Closing the cursor closes the helper as well, so any other reads still using
                // this helper instance would find it closed.
                DatabaseHelper.this.close();
            }
        };
    }

    public Cursor getCategories(long catId) {
        return list("SELECT id _id, text FROM cat WHERE parent_id = ?", catId);
    }

    public Cursor getPoems(long catId) {
        return list("SELECT id _id, title FROM poem WHERE cat_id = ?", catId);
    }

    public Cursor searchPoems(String word) {
        // The % signs let LIKE find the word anywhere in a verse. DISTINCT lists a poem once even
        // when several of its verses match.
        return list("SELECT DISTINCT p.id _id, p.title FROM poem p JOIN verse v ON v.poem_id = p.id WHERE v.text LIKE ?", "%" + word + "%");
    }
}
