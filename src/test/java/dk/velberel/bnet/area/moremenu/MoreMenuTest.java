/*
 * Checks the navigation drawer of BNetActivity from start to finish. Each test logs in through the
 * real NewLoginActivity against the StubServerRule server, waits for the BNetActivity intent that
 * login starts, then builds that activity and reads or taps its NavigationView menu. login must
 * run before shown or tap, because both use the main and nav fields it fills. The tests cover
 * which item ids each user sees, which fragment each item opens and marks, logging out, and the
 * settings picture chooser.
 */
package dk.velberel.bnet.area.moremenu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.view.Menu;
import android.widget.EditText;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.navigation.NavigationView;
import dk.velberel.bnet.CoreJobsTest;
import dk.velberel.bnet.R;
import dk.velberel.bnet.StubServerRule;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.activities.SettingsActivity;
import dk.velberel.bnet.activities.login.NewLoginActivity;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.area.attendance.old.PickupFragment;
import dk.velberel.bnet.area.createuserinvitation.CreatedUserListFragment;
import dk.velberel.bnet.area.dataprotectionnotice.DataProtectionNoticeFragment;
import dk.velberel.bnet.area.dossier.DossierFragment;
import dk.velberel.bnet.area.genericform.fragments.GenericFormFragment;
import dk.velberel.bnet.contactbook.fragments.ContactBookChildListFragment;
import dk.velberel.bnet.fragments.VacationPeriodFragment;
import dk.velberel.bnet.fragments.accessmanagement.ChildAccessFragment;
import dk.velberel.bnet.fragments.settings.PicturePreferenceFragment;
import dk.velberel.bnet.models.UserObjectModel;
import dk.velberel.bnet.models.profile.Profile;
import java.io.ByteArrayInputStream;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricManager;

/** The drawer of BNetActivity, reached through the real login screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MoreMenuTest {
    /**
     * Each test gets the rule's own server data, which a test may edit before logging in, as the
     * feedback test does.
     */
    @Rule public StubServerRule server = new StubServerRule();
    private BNetActivity main;
    private NavigationView nav;

    /**
     * Config keeps these switches in static fields that outlive a test, so they are reset before
     * each one.
     */
    @Before
    public void freshConfig() {
        Config.role_has_nemplads_availability_notification = false;
        Config.has_nav_contact_info_generic = false;
        Config.additionItemIds = new int[0];
    }

    /**
     * Precondition: the server knows the user, and the password is the user name followed by
     * "123". This method replaces main and nav on each call, so a second login in one test moves
     * shown and tap to the new activity.
     */
    private void login(String user) {
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        ((ShadowBiometricManager) Shadow.extract(login.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        ((EditText) login.findViewById(R.id.edittext_login_username)).setText(user);
        ((EditText) login.findViewById(R.id.edittext_login_password)).setText(user + "123");
        // Login answers asynchronously, so the next started activity has to be polled rather than
        // read once.
        login.findViewById(R.id.textview_login_login_button).performClick();
        // A one-element array lets the lambda store the intent it found, because a lambda may only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so any activity started before
        // BNetActivity is skipped and polling goes on until a BNetActivity intent appears.
        CoreJobsTest.await(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null
                && new ComponentName(login, BNetActivity.class).equals(next[0].getComponent()));
        // Building from the captured intent hands its extras to BNetActivity, as the login screen
        // would.
        main = Robolectric.buildActivity(BNetActivity.class, next[0]).setup().get();
        nav = main.findViewById(R.id.bnet_navigation);
    }

    /**
     * Only top-level items are counted; items inside submenus are not walked, so the tests look
     * those up with findItem.
     */
    private Set<Integer> shown() {
        Set<Integer> ids = new HashSet<>();
        Menu menu = nav.getMenu();
        for (int i = 0; i < menu.size(); i++) if (menu.getItem(i).isVisible()) ids.add(menu.getItem(i).getItemId());
        return ids;
    }

    private Fragment tap(int id) {
        nav.getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.bnet_fragment_container);
    }

    @Test
    public void childrensFeaturesGiveExactlyTheirItemsWithLocalisedTitles() {
        // For this user the visible set has exactly these 11 ids; a missing or extra item fails
        // the equality check.
        login("anna");
        assertEquals(new HashSet<>(Arrays.asList(R.id.nav_feed, R.id.nav_contact_book, R.id.nav_pickup, R.id.nav_vacation,
                R.id.nav_vacation_periods, R.id.nav_child_access_management, R.id.nav_contact_info, R.id.nav_create_user_invitation,
                R.id.nav_data_protection_notice, R.id.nav_dossier, R.id.nav_logout_group)), shown());
        // For every MenuItemType, the item found by getLayoutId must carry the string resource
        // named by getTitleId.
        for (MoreMenuManager.MenuItemType type : MoreMenuManager.MenuItemType.values()) {
            assertEquals(main.getString(type.getTitleId()), nav.getMenu().findItem(type.getLayoutId()).getTitle().toString());
        }
        // The notification item is hidden here; the second user's test below expects it to be
        // visible.
        assertFalse(nav.getMenu().findItem(R.id.nav_nemplads_notification).isVisible());
    }

    @Test
    public void feedbackFeatureGivesTheFeedbackItemNotUserAdministration() {
        // This adds USER_FEEDBACK to the features of the second child (index 1) of the first user
        // record, before login reads it from the server.
        server.server().data("users").getAsJsonObject().getAsJsonArray("users").get(0).getAsJsonObject()
                .getAsJsonObject("profile").getAsJsonArray("childList").get(1).getAsJsonObject().getAsJsonArray("features").add("USER_FEEDBACK");
        login("anna");
        assertTrue(shown().contains(R.id.nav_user_feedback));
        assertFalse(shown().contains(R.id.nav_user_access_role_management));
    }

    @Test
    public void configShowsNempladsSubmenuItemAndAdditionModule() {
        // anna's switches (contact info) must not reach nina, who logs in after anna went back to the login screen.
        login("anna");
        // Going back returns to the login screen; the next login builds a new BNetActivity and
        // overwrites main and nav.
        main.getOnBackPressedDispatcher().onBackPressed();
        login("nina");
        // Exactly four top-level items, with none of the first user's items such as contact info.
        assertEquals(new HashSet<>(Arrays.asList(R.id.nav_feed, R.id.nav_nemplads, R.id.nav_relaylogs, R.id.nav_logout_group)), shown());
        assertTrue(nav.getMenu().findItem(R.id.nav_nemplads_notification).isVisible());
    }

    @Test
    public void eachScreenOpensWithItsChildAndIsMarked() throws Exception {
        login("anna");
        // LinkedHashMap keeps insertion order, so the screens are tapped in the listed order and
        // each tap starts from the previous screen.
        Map<Integer, Class<?>> screens = new LinkedHashMap<>();
        screens.put(R.id.nav_pickup, PickupFragment.class);
        screens.put(R.id.nav_vacation_periods, VacationPeriodFragment.class);
        screens.put(R.id.nav_dossier, DossierFragment.class);
        screens.put(R.id.nav_data_protection_notice, DataProtectionNoticeFragment.class);
        screens.put(R.id.nav_child_access_management, ChildAccessFragment.class);
        screens.put(R.id.nav_contact_book, ContactBookChildListFragment.class);
        for (Map.Entry<Integer, Class<?>> screen : screens.entrySet()) {
            assertEquals(screen.getValue(), tap(screen.getKey()).getClass());
            // After each tap, the tapped item must be the checked one in the drawer.
            assertEquals(screen.getKey().intValue(), nav.getCheckedItem().getItemId());
        }
        // Contact info opens a GenericFormFragment, so it has no entry in the map above.
        assertEquals(GenericFormFragment.class, tap(R.id.nav_contact_info).getClass());
        // Back from Dossier to contact info (no item of its own) leaves no item marked; Dossier is marked again after.
        tap(R.id.nav_dossier);
        main.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(nav.getMenu().findItem(R.id.nav_dossier).isChecked());
        tap(R.id.nav_dossier);
        assertTrue(nav.getMenu().findItem(R.id.nav_dossier).isChecked());
        // Both children may invite, so a child list comes first; the picked one reaches the screen.
        RecyclerView list = tap(R.id.nav_create_user_invitation).getView().findViewById(R.id.recycleview_fragment_child_list);
        // Two rows means both children are offered.
        assertEquals(2, list.getAdapter().getItemCount());
        // Position 1 is the second child; the screen then receives user object 102.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment invitations = main.getSupportFragmentManager().findFragmentById(R.id.bnet_fragment_container);
        assertEquals(CreatedUserListFragment.class, invitations.getClass());
        // The chosen child sits in a private field, so it is read by reflection; renaming that
        // field breaks this test.
        java.lang.reflect.Field child = CreatedUserListFragment.class.getDeclaredField("selectedUserObjectModel");
        child.setAccessible(true);
        assertEquals(102, ((UserObjectModel<?>) child.get(invitations)).getUserObjectId());
        assertEquals(R.id.nav_create_user_invitation, nav.getCheckedItem().getItemId());
    }

    @Test
    public void withoutChildrenFeedAndLogoutOnlyAndLogoutReturnsToLogin() {
        // This user has no children, so only the feed and logout group stay visible.
        login("bo");
        assertEquals(new HashSet<>(Arrays.asList(R.id.nav_feed, R.id.nav_logout_group)), shown());
        // The logout item inside the group is tapped, not nav_logout_group itself.
        tap(R.id.nav_logout);
        assertEquals(NewLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Logging out resets the Profile singleton's id to 0.
        assertEquals(0, Profile.getInstance().id);
    }

    @Test
    public void settingsItemOpensThePictureChooserAndAPickReachesIt() {
        login("anna");
        // Storage permission is granted first, so the chooser goes straight to picking instead of
        // asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(R.id.nav_settings);
        // The settings item starts SettingsActivity by an intent, which is captured and built
        // here.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // PicturePreferenceFragment is an android.preference fragment, so it is found through the
        // framework fragment manager, not the support one.
        PicturePreferenceFragment chooser = (PicturePreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        // Heading, "Dig", the children, and the server's pickup persons once they arrive.
        CoreJobsTest.await(() -> chooser.getPreferenceScreen().getPreferenceCount() == 4);
        // Preference 2 of the screen is the children group, and entry 1 in it is the second child.
        Preference sofie = ((PreferenceGroup) chooser.getPreferenceScreen().getPreference(2)).getPreference(1);
        assertEquals("Sofie Hansen", sofie.getTitle().toString());
        sofie.getOnPreferenceClickListener().onPreferenceClick(sofie);
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(102, picker.requestCode);
        // A cancelled result comes first and must not write any cache file; the final count of one
        // file depends on this.
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        Uri picked = Uri.parse("content://picker.example/images/1");
        // The shadow resolver serves these three bytes for the content URI, so the chooser can
        // open the picked image.
        shadowOf(settings.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[] {1, 2, 3}));
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The chooser's onActivityResult copies the picked image into the cache.
        assertEquals(1, settings.getCacheDir().list((dir, name) -> name.startsWith("picked_")).length);
    }
}
