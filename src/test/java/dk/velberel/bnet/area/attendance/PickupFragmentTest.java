/*
 * Opens the attendance list for a seed parent's child inside BNetActivity and exercises it with
 * taps and simulated swipes against the stub server. open() logs in, shows a new PickupFragment
 * for one child and waits until its adapter has rows; the other helpers read the fragment now in
 * the container, search view trees for a text, or read a day's registrations straight from the
 * server's attendance data. Tests step the main looper with idle so layout, animations and posted
 * callbacks run before view holders are read.
 */
package dk.velberel.bnet.area.attendance;

import static dk.velberel.bnet.CoreJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import dk.velberel.bnet.R;
import dk.velberel.bnet.StubServerRule;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.area.attendance.old.PickupFragment;
import dk.velberel.bnet.area.attendance.old.PickupRollingFragment;
import dk.velberel.bnet.area.genericform.fragments.GenericFormFragment;
import dk.velberel.bnet.models.profile.Profile;

@RunWith(RobolectricTestRunner.class)
public class PickupFragmentTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private BNetActivity activity;
    private PickupFragment pickup;

    /** Anna's child's attendance screen in BNetActivity, with its weeks loaded. */
    private RecyclerView open(int childId) {
        // Each call logs in again and builds a new activity, so open can be called twice in one
        // test and the fields then point at the second screen.
        server.login("anna");
        activity = Robolectric.buildActivity(BNetActivity.class).setup().get();
        pickup = PickupFragment.newInstance();
        // The child is taken from the profile the login just set and must be handed in before the
        // fragment is shown.
        pickup.setChild(Profile.getInstance().getChildById(childId));
        activity.switchFragment(pickup);
        // Loading is asynchronous; a non-empty adapter means the weeks have arrived.
        await(() -> pickup.getAdapter() != null && pickup.getAdapter().getItemCount() > 0);
        return pickup.getView().findViewById(R.id.dual_header_history_container);
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.bnet_fragment_container);
    }

    /**
     * Depth-first search for a TextView with exactly this text; the loop only runs for ViewGroups,
     * so any other leaf gives false.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * Always reads child 101's weeks from the server's live data, so a test sees what a request
     * has written; an unknown date fails the test.
     */
    private JsonArray registered(String date) {
        JsonObject data = server.server().data("attendance").getAsJsonObject();
        for (JsonElement week : data.getAsJsonObject("Children").getAsJsonObject("101").getAsJsonArray("Weeks")) {
            for (JsonElement day : week.getAsJsonObject().getAsJsonArray("Days")) {
                if (day.getAsJsonObject().get("Date").getAsString().equals(date)) {
                    return day.getAsJsonObject().getAsJsonArray("Registered");
                }
            }
        }
        throw new AssertionError(date);
    }

    /**
     * Advances the main looper's clock by the given time, running everything due in that span,
     * such as animations and delayed posts.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void weeksShowAsHeaderAndDayRows() {
        RecyclerView list = open(101);
        idle(100);
        // Seven rows in all, mixing week headers and days: positions 0 and 4 are week headers and
        // 5 is a closed day.
        assertEquals(7, list.getAdapter().getItemCount());
        assertTrue(hasText(list.findViewHolderForAdapterPosition(0).itemView, "Uge 10"));
        assertTrue(hasText(list.findViewHolderForAdapterPosition(4).itemView, "Uge 11 (Vinterferie)"));
        assertTrue(hasText(list.findViewHolderForAdapterPosition(5).itemView, "Lukkedag"));
    }

    @Test
    public void dayWithOneCreateActionOpensItsFormAndSubmitSaves() {
        RecyclerView list = open(101);
        // Row 1 is a day with a single create action, so the tap goes straight to its form; the
        // top-bar right button submits it.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        await(() -> shown() instanceof GenericFormFragment && hasText(shown().getView(), "Fravær 2026-03-02"));
        shown().getView().findViewById(R.id.form_topbar).findViewById(R.id.menu_topbar_right).performClick();
        // Success means the server holds exactly one registration for that day and the list
        // fragment is back in front.
        await(() -> registered("2026-03-02").size() == 1 && shown() == pickup);
        assertEquals("Absence", registered("2026-03-02").get(0).getAsJsonObject().get("Type").getAsString());
    }

    @Test
    public void dayWithSeveralCreateActionsAsksFirst() {
        RecyclerView list = open(101);
        // Row 2 has several create actions, so a picker fragment appears first; choosing position
        // 2, the third entry, opens that action's form.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle(100);
        View picker = activity.getSupportFragmentManager().findFragmentByTag("pickup_fragment_action_picker").getView();
        ListView choices = picker.findViewById(R.id.form_picker_string_list);
        assertEquals(3, choices.getCount());
        choices.performItemClick(null, 2, 2);
        picker.findViewById(R.id.form_picker_string_button_done).performClick();
        await(() -> shown() instanceof GenericFormFragment && hasText(shown().getView(), "Sygdom 2026-03-03"));
    }

    @Test
    public void swipingADayAndTappingCancelCancelsAndReloads() {
        RecyclerView list = open(101);
        idle(100);
        View row = list.findViewHolderForAdapterPosition(3).itemView;
        // The swipe presses 10 px inside the right edge at the row's vertical middle, moves left
        // 30 px every 10 ms for ten steps and lifts 300 px left of the start; with a 320 px wide
        // list x runs from 310 to 10.
        float x = list.getWidth() - 10;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - 30 * i, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x - 300, y, 0));
        // A second's idle lets the swipe settle; the tap at the starting point, down and up 50 ms
        // apart, then hits the revealed cancel action.
        idle(1000);
        t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The server must drop the day's registrations, and the reloaded list must still have
        // seven rows with no cancel actions on row 3.
        await(() -> registered("2026-03-04").size() == 0);
        await(() -> pickup.getAdapter().getItemCount() == 7 && ((dk.velberel.bnet.area.attendance_v2.models.AttendanceDayFormElement)
                pickup.getAdapter().getItem(3)).getDay().getCancelActions().isEmpty());
    }

    @Test
    public void rollingWeekButtonOnlyForChildWithTheFeatureAndListsItsWeeks() {
        // Child 102 lacks the rolling-week feature, so its top-bar button is hidden; child 101
        // then gets a new login and activity.
        open(102);
        assertEquals(View.GONE, pickup.getView().findViewById(R.id.menu_topbar_right).getVisibility());
        open(101);
        // The week is appended after the list has loaded, so only the rolling screen's own request
        // can show it; its header and closed day add two rows, 7 + 2 = 9.
        server.server().data("attendance").getAsJsonObject().getAsJsonObject("Children").getAsJsonObject("101")
                .getAsJsonArray("Weeks").add(JsonParser.parseString("{\"Number\":12,\"Title\":\"Påske\","
                        + "\"Days\":[{\"Date\":\"2026-03-16\",\"NameKey\":\"attendance_day_closed\",\"Offered\":[],\"Registered\":[]}]}"));
        View button = pickup.getView().findViewById(R.id.menu_topbar_right);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        await(() -> shown() instanceof PickupRollingFragment);
        RecyclerView rolling = shown().getView().findViewById(R.id.pickup_rolling_list);
        assertEquals(9, rolling.getAdapter().getItemCount());
        // Scrolling to the last row makes view holders exist for positions 7 and 8.
        rolling.scrollToPosition(8);
        idle(100);
        assertTrue(hasText(rolling.findViewHolderForAdapterPosition(7).itemView, "Uge 12 (Påske)"));
        assertTrue(hasText(rolling.findViewHolderForAdapterPosition(8).itemView, "Lukkedag"));
        shown().getView().findViewById(R.id.menu_topbar_back).performClick();
        await(() -> shown() instanceof PickupFragment);
    }
}
