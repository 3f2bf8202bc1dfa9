/*
 * Shows one switch for background music, checked from the "musicPlay" preference (default true).
 * Flipping it tells MainActivity to start or stop the music and saves the new value.
 */
package air.com.arsnetworks.poems;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

public class SettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    private Switch musicSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        musicSwitch = new Switch(getActivity());
        musicSwitch.setText("موسیقی پس زمینه");
        // The state is set before the listener is attached, so loading the stored value does not
        // call MainActivity or rewrite the preference.
        refreshSettings();
        musicSwitch.setOnCheckedChangeListener(this);
        return musicSwitch;
    }

    /**
     * Public so the switch can be resynced after the preference changes elsewhere. Once the
     * listener is attached, a changed value here also fires onCheckedChanged, which calls
     * setMusicPlaying and writes the same value back.
     */
    public void refreshSettings() {
        musicSwitch.setChecked(PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getBoolean("musicPlay", true));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        MainActivity.setMusicPlaying((AppCompatActivity) getActivity(), isChecked);
        PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit().putBoolean("musicPlay", isChecked).apply();
    }
}
