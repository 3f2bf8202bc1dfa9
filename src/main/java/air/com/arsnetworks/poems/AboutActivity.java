/*
 * Shows a single text view with the app name and, on the next line, a Persian version label
 * followed by the build's version name.
 */
package air.com.arsnetworks.poems;

import air.com.arsnetworks.poems.vahshi.R;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getString(R.string.app_name) + "\nنسخه " + BuildConfig.VERSION_NAME);
        setContentView(text);
    }
}
