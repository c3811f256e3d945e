package dk.velberel.bnet.activities;

import android.app.Activity;
import android.content.Intent;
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

    /** The picker is opened with this activity, so its result arrives here: it goes on to the hosted chooser. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getFragmentManager().findFragmentById(android.R.id.content).onActivityResult(requestCode, resultCode, data);
    }
}
