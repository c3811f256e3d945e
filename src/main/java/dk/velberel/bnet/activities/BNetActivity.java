package dk.velberel.bnet.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import dk.velberel.bnet.R;
import dk.velberel.bnet.fragments.BaseFragment;

/**
 * The main activity after login. It hosts the screens (fragments) in one container, one above the other
 * on the back stack, and covers them with a progress overlay while they work.
 */
public class BNetActivity extends AppCompatActivity implements BaseFragment.ActivityCallback {

    private View progressOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bnet);
        progressOverlay = findViewById(R.id.bnet_progress_overlay);
    }

    @Override
    public void switchFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.bnet_fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void removeLastFragment() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void setProgressVisibility(boolean visible) {
        progressOverlay.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
