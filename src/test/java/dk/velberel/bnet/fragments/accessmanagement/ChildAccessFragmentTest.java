/*
 * Exercises ChildAccessFragment inside BNetActivity: the list of anna's two children with their
 * access state, and the RoleAccessFormFragment that a tap opens, whose save ends up in the
 * server's "access" data. The helpers build on each other. open() logs in and shows the list,
 * row() waits until that list is the shown fragment with two rows, tap() clicks a row and waits
 * for the form to replace it, save() fills the form and presses accept, and storedUsername() reads
 * back what the server stored.
 */
package dk.velberel.bnet.fragments.accessmanagement;

import static dk.velberel.bnet.CoreJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import dk.velberel.bnet.R;
import dk.velberel.bnet.StubServerRule;
import dk.velberel.bnet.activities.BNetActivity;

/** The child access list and its role form in BNetActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ChildAccessFragmentTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private BNetActivity activity;
    private ChildAccessFragment access;

    /** The child's row, once the list shows both of anna's children. */
    private View row(int index) {
        // The check on shown() matters because after removeLastFragment or a save the list returns
        // asynchronously; asking for rows before that would read the old or a missing view.
        await(() -> shown() == access && access.getView() != null && list().getChildCount() == 2);
        return list().getChildAt(index);
    }

    private RecyclerView list() {
        return access.getView().findViewById(R.id.recycleview_fragment_user_management);
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.bnet_fragment_container);
    }

    private String text(int row, int id) {
        return ((TextView) row(row).findViewById(id)).getText().toString();
    }

    private RoleAccessFormFragment tap(int index) {
        row(index).performClick();
        await(() -> shown() instanceof RoleAccessFormFragment);
        return (RoleAccessFormFragment) shown();
    }

    /** The form's username (1) or password (2) field. */
    private EditText field(RoleAccessFormFragment form, int index) {
        // Casts the form's root to a ViewGroup and takes children by position, so reordering the
        // form layout breaks these casts.
        return (EditText) ((ViewGroup) form.getView()).getChildAt(index);
    }

    private void open() {
        server.login("anna");
        activity = Robolectric.buildActivity(BNetActivity.class).setup().get();
        access = ChildAccessFragment.newInstance();
        activity.switchFragment(access);
    }

    /** Types the credentials and taps the top bar's accept button. */
    private void save(RoleAccessFormFragment form, String username, String password) {
        field(form, 1).setText(username);
        field(form, 2).setText(password);
        // The accept button is looked up in the form's own view, not the activity's.
        form.getView().findViewById(R.id.menu_topbar_right).performClick();
    }

    private String storedUsername(String childId) {
        // Reads the first role user stored under the child's id in RoleUsers and returns its login
        // username.
        return server.server().data("access").getAsJsonObject().getAsJsonObject("RoleUsers").getAsJsonArray(childId)
                .get(0).getAsJsonObject().getAsJsonObject("loginCredentials").get("username").getAsString();
    }

    @Test
    public void childrenAreMarkedWithTheirAccessAndATapOpensTheirRoleForm() {
        open();
        assertEquals("Emil Hansen", text(0, R.id.user_selection_item_name));
        assertEquals("Har adgang", text(0, R.id.user_selection_item_description));
        assertEquals("Sofie Hansen", text(1, R.id.user_selection_item_name));
        // Emil (101) already has a role user with a login and Sofie (102) has none, which the
        // description text reflects.
        assertEquals("Ingen adgang", text(1, R.id.user_selection_item_description));

        RoleAccessFormFragment emil = tap(0);
        assertEquals(101, emil.getChild().id);
        assertTrue(emil.getRole().hasAccess());
        assertEquals("emil.hansen", emil.getRole().getLoginCredentials().getUsername());
        // Closes Emil's form so the list is shown again before the next tap.
        activity.removeLastFragment();
        RoleAccessFormFragment sofie = tap(1);
        assertEquals(102, sofie.getChild().id);
        // A child without a login still gets a role carrying its own id as objectId, only without
        // access.
        assertEquals(102, sofie.getRole().getObjectId());
        assertFalse(sofie.getRole().hasAccess());
    }

    @Test
    public void theFormGivesAChildALoginAndAnotherANewUsernameButNotWithoutPassword() {
        open();
        RoleAccessFormFragment sofie = tap(1);
        assertEquals("", field(sofie, 1).getText().toString());
        // The server finds no role user of the sent roleType under 102, so it stores the sent one
        // as the child's new role user.
        save(sofie, "sofie.h", "sofie123");
        assertEquals("Har adgang", text(1, R.id.user_selection_item_description));
        assertEquals("sofie.h", storedUsername("102"));
        // Reopening the form shows the saved username; the form is then closed again.
        assertEquals("sofie.h", field(tap(1), 1).getText().toString());
        activity.removeLastFragment();

        RoleAccessFormFragment emil = tap(0);
        assertEquals("emil.hansen", field(emil, 1).getText().toString());
        // An empty password must stop the save and show an alert dialog; the second save with a
        // password then replaces Emil's existing credentials on the server.
        save(emil, "emil.h", "");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        save(emil, "emil.h", "emil123");
        assertEquals("Har adgang", text(0, R.id.user_selection_item_description));
        assertEquals("emil.h", storedUsername("101"));
    }
}
