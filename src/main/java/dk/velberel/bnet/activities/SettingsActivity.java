package dk.velberel.bnet.activities;

import android.app.Activity;
import android.os.Bundle;

import dk.velberel.bnet.fragments.settings.PicturePreferenceFragment;

/**
 * Settings screen: hosts the profile-picture chooser (a framework preference fragment).
 */
public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new PicturePreferenceFragment())
                    .commit();
        }
    }
}
