package dk.velberel.bnet.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import dk.velberel.bnet.sharedmenu.MenuTopbar;

/**
 * Base of the app's screens. It hands subclasses their host activity ({@link #context}) and the host's
 * {@link ActivityCallback}, builds the view through {@link #getRealView} and calls {@link #normalResume}
 * on every resume.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * What a screen asks of the activity that hosts it.
     */
    public interface ActivityCallback {
        /** Shows the fragment in place of the current one; back returns to the current one. */
        void switchFragment(Fragment fragment);

        /** Closes the fragment shown last and returns to the one before it. */
        void removeLastFragment();

        /** Shows or hides the progress overlay that covers the screen. */
        void setProgressVisibility(boolean visible);
    }

    /** The host activity, set while the fragment is attached. */
    protected FragmentActivity context;

    /** The host activity's callback; null when the host does not offer one. */
    protected ActivityCallback activityCallback;

    /** The screen's top bar, when the subclass sets one. */
    protected MenuTopbar topbar;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = requireActivity();
        this.activityCallback = this.context instanceof ActivityCallback ? (ActivityCallback) this.context : null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return getRealView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        normalResume();
    }

    /**
     * Builds the fragment's view.
     */
    public abstract View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Runs each time the fragment resumes.
     */
    public abstract void normalResume();

    /**
     * Sets up {@link #topbar}: its title, whether it shows a back button (closes this screen) and
     * whether its right button is visible.
     */
    protected void setupTopbar(String title, boolean showBackButton, boolean showRightButton) {
        if (topbar == null) {
            return;
        }
        topbar.setTitle(title);
        topbar.setBackVisibility(showBackButton);
        topbar.setRightVisibility(showRightButton);
    }
}
