/*
 * Static fields hold the id, title and text the viewer last loaded.
 */
package air.com.arsnetworks.poems;

import android.support.v4.app.Fragment;

public class PoemData extends Fragment {

    public static long poemId;
    public static String poemTitle;
    public static String poemText;
}
