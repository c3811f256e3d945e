/*
 * Runs the app after login: the drawer menu lists what the profile may use, and each tapped item
 * opens its screen in one fragment container, stacked on the back stack. Before a screen opens, it
 * gets the children who have access to the item's feature. A screen that takes one child either
 * gets it directly or sits behind a list to pick from. A back stack listener keeps the drawer's
 * marked item matched to the screen now shown, also after Back. Hosted fragments reach this
 * activity through BaseFragment.ActivityCallback to push or pop screens and to show the progress
 * overlay.
 */
package dk.velberel.bnet.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

import dk.velberel.bnet.Interfaces.ChildConsumer;
import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.login.NewLoginActivity;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.area.attendance.old.PickupFragment;
import dk.velberel.bnet.area.createuserinvitation.CreatedUserListFragment;
import dk.velberel.bnet.area.dataprotectionnotice.DataProtectionNoticeFragment;
import dk.velberel.bnet.area.dossier.DossierFragment;
import dk.velberel.bnet.area.moremenu.MenuChildListFragment;
import dk.velberel.bnet.area.moremenu.MoreMenuManager;
import dk.velberel.bnet.contactbook.fragments.ContactBookChildListFragment;
import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.fragments.ChildListFragment;
import dk.velberel.bnet.fragments.VacationPeriodFragment;
import dk.velberel.bnet.fragments.accessmanagement.ChildAccessFragment;
import dk.velberel.bnet.fragments.settings.ContactInfoFragment;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.ConfigUtils;

/**
 * The main activity after login. It hosts the screens (fragments) in one container, one above the other
 * on the back stack, and covers them with a progress overlay while they work. The drawer menu opens them.
 */
public class BNetActivity extends AppCompatActivity implements BaseFragment.ActivityCallback {

    /**
     * Covers the hosted screens while they work; setProgressVisibility toggles it for the
     * fragments.
     */
    private View progressOverlay;
    private DrawerLayout drawer;
    private NavigationView navigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bnet);
        progressOverlay = findViewById(R.id.bnet_progress_overlay);
        drawer = findViewById(R.id.bnet_drawer);
        navigation = findViewById(R.id.bnet_navigation);
        Menu menu = navigation.getMenu();
        // By Config's own comment, this builds Config.itemIds, the menu ids the profile may use,
        // before the menu is configured, localised and styled.
        MoreMenuManager.Companion.prepareNavigationLists();
        MoreMenuManager.Companion.configNavigation(navigation);
        MoreMenuManager.Companion.lokaliseMenuItemTitles(menu, this);
        MoreMenuManager.Companion.changeStyle(menu, this);
        // The boolean that open returns decides whether the tapped item is marked.
        navigation.setNavigationItemSelectedListener(this::open);
        // Fires after every commit or pop, so the mark also follows Back, not only drawer taps.
        getSupportFragmentManager().addOnBackStackChangedListener(this::markShownScreen);
        // A bundle exists only on re-creation, such as after rotation, so the drawer opens by
        // itself just on first start.
        if (savedInstanceState == null) {
            drawer.openDrawer(GravityCompat.START);
        }
    }

    /** Opens the tapped item's screen; true marks the item. Items without a screen in this app do nothing. */
    private boolean open(MenuItem item) {
        drawer.closeDrawer(GravityCompat.START);
        int id = item.getItemId();
        // Logout clears the token, profile and config, then starts login with NEW_TASK and
        // CLEAR_TASK so Back cannot return here; false leaves no item marked.
        if (id == R.id.nav_logout) {
            VolleySingleton.getInstance().setToken(null);
            Profile.setSelf(null);
            ConfigUtils.resetConfigParameters();
            startActivity(new Intent(this, NewLoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
            return false;
        }
        // Settings is its own activity; returning false keeps the mark on the screen still shown
        // here.
        if (id == R.id.nav_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return false;
        }
        Fragment screen = screenFor(id);
        if (screen == null) {
            // The drawer is already closed, so an item without a screen simply does nothing.
            return false;
        }
        // The loop has no break, so when several types share this layout id the last one wins;
        // null means no type matches and no child is filtered out.
        ConfigUtils.CustomerFeatureType feature = null;
        for (MoreMenuManager.MenuItemType type : MoreMenuManager.MenuItemType.values()) {
            if (type.getLayoutId() == id) {
                feature = type.getConfigType();
            }
        }
        // For example, with three children of whom two have access to the feature, the list holds
        // those two.
        List<Child> children = new ArrayList<>();
        for (Child child : Profile.getInstance().childList) {
            if (feature == null || Profile.getInstance().doesChildHasAccess(child.id, feature)) {
                children.add(child);
            }
        }
        // A child list gets every allowed child to pick from; a one-child screen with exactly one
        // allowed child gets it directly; with zero or several it goes behind a
        // MenuChildListFragment; any other screen gets no children.
        if (screen instanceof ChildListFragment) {
            ((ChildListFragment) screen).setChildrenToBePicked(children);
        } else if (screen instanceof ChildConsumer && children.size() == 1) {
            ((ChildConsumer) screen).setChild(children.get(0));
        } else if (screen instanceof ChildConsumer) {
            MenuChildListFragment list = new MenuChildListFragment();
            list.setTitle(item.getTitle().toString());
            // The list gets a lambda that calls screenFor again, giving a new instance on each
            // call rather than the one made above.
            list.setScreen(() -> screenFor(id));
            list.setChildrenToBePicked(children);
            screen = list;
        }
        // The commit lands on the back stack, which fires markShownScreen to mark this item.
        switchFragment(screen);
        return true;
    }

    /** A new instance of the item's screen, or null when this app holds none. */
    private Fragment screenFor(int id) {
        if (id == R.id.nav_contact_book) return new ContactBookChildListFragment();
        if (id == R.id.nav_pickup) return PickupFragment.newInstance();
        if (id == R.id.nav_vacation_periods) return VacationPeriodFragment.newInstance();
        if (id == R.id.nav_dossier) return DossierFragment.newInstance();
        if (id == R.id.nav_data_protection_notice) return DataProtectionNoticeFragment.Companion.newInstance();
        // The contact info screen is given the resolved text of the saved-message string resource.
        if (id == R.id.nav_contact_info) return ContactInfoFragment.newInstance(getString(R.string.menu_contact_info_saved));
        if (id == R.id.nav_create_user_invitation) return CreatedUserListFragment.newInstance();
        if (id == R.id.nav_child_access_management) return ChildAccessFragment.newInstance();
        return null;
    }

    /** Marks the drawer item of the screen now shown; a screen without one leaves no item marked. */
    private void markShownScreen() {
        // Null once the back stack has been popped down to an empty container.
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.bnet_fragment_container);
        // Zero stands for a screen with no drawer item.
        int id = shown == null ? 0 : MoreMenuManager.Companion.getSelectedMenuItem(shown);
        // Read before any change, so the old mark can be cleared when the new screen has no item.
        MenuItem marked = navigation.getCheckedItem();
        if (id != 0) {
            navigation.setCheckedItem(id);
            // The view skips the item it marked last even when that was unmarked since, so it is marked here too.
            navigation.getMenu().findItem(id).setChecked(true);
        } else if (marked != null) {
            marked.setChecked(false);
        }
    }

    @Override
    public void switchFragment(Fragment fragment) {
        // Replacing and adding to the back stack lets Back or removeLastFragment restore the
        // screen underneath.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.bnet_fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void removeLastFragment() {
        // The pop is queued rather than done at once; markShownScreen runs when it takes effect.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void setProgressVisibility(boolean visible) {
        // GONE also frees the overlay's layout space, unlike INVISIBLE.
        progressOverlay.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
