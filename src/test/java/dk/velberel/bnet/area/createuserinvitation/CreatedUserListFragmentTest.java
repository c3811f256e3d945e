/*
 * Drives CreatedUserListFragment inside BNetActivity against the stub server: grouping by state,
 * the empty view, error codes, opening and creating invitations, and swipe deletion. open() logs
 * in a seed user, builds a new activity, shows the fragment and waits until the progress overlay
 * is gone. rows() flattens the adapter into header titles and display names so a whole list
 * compares in one assertion. invitations() returns the server's live invitation array for a
 * profile id, so tests can add entries before opening or check afterwards what requests stored.
 */
package dk.velberel.bnet.area.createuserinvitation;

import static dk.velberel.bnet.CoreJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dk.velberel.bnet.R;
import dk.velberel.bnet.StubServerRule;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.adapters.GenericAdapter;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.area.genericform.fragments.GenericFormFragment;
import dk.velberel.bnet.models.FormListItemModelWrapper;

/** The user invitation list in BNetActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CreatedUserListFragmentTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private BNetActivity activity;
    private CreatedUserListFragment list;

    private RecyclerView open(String user) {
        server.login(user);
        activity = Robolectric.buildActivity(BNetActivity.class).setup().get();
        list = CreatedUserListFragment.newInstance();
        activity.switchFragment(list);
        // The overlay hides once loading has finished, so the adapter can be read straight away.
        await(() -> list.getView() != null && activity.findViewById(R.id.bnet_progress_overlay).getVisibility() == View.GONE);
        return list.getView().findViewById(R.id.generic_form_list_recycler);
    }

    /** The rows: header titles and invitation names. */
    @SuppressWarnings("unchecked")
    private List<String> rows() {
        RecyclerView recycler = list.getView().findViewById(R.id.generic_form_list_recycler);
        GenericAdapter<FormListItemModelWrapper> adapter = (GenericAdapter<FormListItemModelWrapper>) recycler.getAdapter();
        List<String> rows = new ArrayList<>();
        // A missing adapter yields an empty list instead of failing, which lets await poll before
        // the list is set up.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            rows.add(adapter.getItem(i).isHeader() ? adapter.getItem(i).getTitle() : adapter.getItem(i).getItem().getDisplayName());
        }
        return rows;
    }

    /**
     * The array is live: adding to it changes what the server answers next, and an unknown id
     * gives null.
     */
    private JsonArray invitations(String profileId) {
        return server.server().data("access").getAsJsonObject().getAsJsonObject("Invitations").getAsJsonArray(profileId);
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.bnet_fragment_container);
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    private void add() {
        list.getView().findViewById(R.id.menu_topbar_right).performClick();
    }

    @Test
    public void invitationsAreGroupedByStateAndNoneShowsEmptyView() {
        open("anna");
        // Pending invitations form the first group and accepted ones the second; a user with none
        // gets the empty view.
        assertEquals(Arrays.asList("Afventer", "Peter Hansen", "Ole Hansen", "Godkendt", "Karen Hansen"), rows());
        assertEquals(View.GONE, list.getView().findViewById(R.id.generic_form_list_empty).getVisibility());
        // Opening again logs in another user and builds a new activity, and list then points at
        // the new fragment.
        open("bo");
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.generic_form_list_empty).getVisibility());
    }

    @Test
    public void unknownStateIsListedAndFailedTypesRequestNamesItsCode() {
        // An invitation with a state outside the known ones is listed last, under the
        // unknown-state header.
        invitations("7").add(JsonParser.parseString("{'id':'504','type':'Parent','state':'Expired','userId':'9004','values':{'name':'Bo Hansen'}}"));
        open("anna");
        assertEquals(Arrays.asList("Afventer", "Peter Hansen", "Ole Hansen", "Godkendt", "Karen Hansen",
                activity.getString(R.string.generic_form_create_user_list_state_unkown), "Bo Hansen"), rows());
        // With the token replaced, the invitation types request fails, and the alert must name the
        // code 525 the server answered with.
        VolleySingleton.getInstance().setToken("expired");
        add();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.fail_with_errorcode, "525"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void tappedInvitationOpensItsForm() {
        // Position 4 is the single accepted invitation, after the pending header, two pending rows
        // and the accepted header.
        open("anna").findViewHolderForAdapterPosition(4).itemView.performClick();
        await(() -> shown() instanceof GenericFormFragment && hasText(shown().getView(), "karen@example.dk"));
    }

    @Test
    public void addWithOneTypeOpensItsFormWhoseSubmitCreatesTheInvitation() {
        // This user is offered one invitation type, so add opens its form directly with no type
        // dialog.
        open("bo");
        add();
        await(() -> shown() instanceof GenericFormFragment && hasText(shown().getView(), "Forælder"));
        ViewGroup fields = shown().getView().findViewById(R.id.form_container);
        List<EditText> inputs = new ArrayList<>();
        // Collects the form's text inputs in order; the first takes the name and the second the
        // email.
        for (int i = 0; i < fields.getChildCount(); i++) {
            EditText input = fields.getChildAt(i).findViewById(R.id.edittext_form_input);
            if (input != null) inputs.add(input);
        }
        inputs.get(0).setText("Lis Jensen");
        inputs.get(1).setText("lis@example.dk");
        shown().getView().findViewById(R.id.menu_topbar_right).performClick();
        // Submit must store one invitation on the server and return to the list, now a pending
        // header plus the new row.
        await(() -> invitations("8").size() == 1 && shown() == list && rows().size() == 2);
        assertEquals(Arrays.asList("Afventer", "Lis Jensen"), rows());
        assertEquals("Parent", invitations("8").get(0).getAsJsonObject().get("type").getAsString());
    }

    @Test
    public void addWithSeveralTypesAsksForTheTypeFirst() {
        // This user has two types, so a list dialog asks first; the item is picked by its label,
        // not by a fixed index.
        open("anna");
        add();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<CharSequence> types = Arrays.asList(shadowOf(dialog).getItems());
        assertEquals(2, types.size());
        shadowOf(dialog).clickOnItem(types.indexOf("Familie"));
        await(() -> shown() instanceof GenericFormFragment && hasText(shown().getView(), "Familie"));
    }

    @Test
    public void swipedInvitationIsDeletedAndListReloaded() {
        RecyclerView recycler = open("anna");
        // Lays the rows out before measuring position 1, the first pending invitation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = recycler.findViewHolderForAdapterPosition(1).itemView;
        // Press 10 px inside the right edge, move left 30 px every 10 ms for 300 px and lift;
        // after a second's idle, a tap at the same spot hits the delete action the swipe revealed.
        float x = recycler.getWidth() - 10;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        recycler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            recycler.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - 30 * i, y, 0));
        }
        recycler.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x - 300, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        t = SystemClock.uptimeMillis();
        recycler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        recycler.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Two invitations remain on the server and four rows on screen; the accepted group now
        // comes first, and no entry mentions the id 9001 any more.
        await(() -> invitations("7").size() == 2 && rows().size() == 4);
        assertEquals(Arrays.asList("Godkendt", "Karen Hansen", "Afventer", "Ole Hansen"), rows());
        assertFalse(invitations("7").toString().contains("9001"));
    }
}
