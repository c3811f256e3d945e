/*
 * Drives the vacation period list fragment inside BNetActivity against the stub server's
 * "vacation" data, covering listing, pull-to-refresh, a failed refresh, tap-to-edit and swipe
 * deletion. Each test calls open() first, which logs in, builds the activity, switches to the
 * fragment and waits for rows. periods() hands back the server's live JSON array, so a test can
 * change server data before opening or read it back after an action.
 */
package dk.velberel.bnet.fragments;

import static dk.velberel.bnet.CoreJobsTest.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;
import androidx.recyclerview.widget.*;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import dk.velberel.bnet.R;
import dk.velberel.bnet.StubServerRule;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.activities.VacationPeriodActivity;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.holidayperiods.vacationperiods.VacationPeriod;
import dk.velberel.bnet.postutils.PostItemTouchHelperCallback;
import dk.velberel.bnet.sharedmenu.HistoryAdapter;
import dk.velberel.bnet.utils.SlideType;
import java.lang.reflect.Field;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VacationPeriodFragmentTest {
    @Rule
    public StubServerRule server = new StubServerRule();
    private ActivityController<BNetActivity> controller;
    /**
     * Assigned inside open()'s wait condition, so it stays null until the fragment has inflated
     * its history container.
     */
    private RecyclerView list;

    private HistoryAdapter open() {
        server.login("anna");
        controller = Robolectric.buildActivity(BNetActivity.class).setup();
        controller.get().switchFragment(VacationPeriodFragment.newInstance());
        // Waits for both the container and at least one row, because the adapter is filled from a
        // server reply; returning earlier would hand back an empty adapter.
        await(() -> (list = controller.get().findViewById(R.id.dual_header_history_container)) != null
                && list.getChildCount() > 0);
        return (HistoryAdapter) list.getAdapter();
    }

    private JsonArray periods() {
        // The live array the server answers from, so an element added here shows up on the next
        // reload.
        return server.server().data("vacation").getAsJsonObject().getAsJsonArray("vacationPeriods");
    }

    @Test
    public void listsThePeriodsOfEachChild() {
        HistoryAdapter adapter = open();
        assertEquals(3, adapter.getItemCount()); // 601 belongs to another profile's child
        // Adapter position 2 is the row whose name text is checked next, tying the child id to the
        // displayed name.
        assertEquals(102, ((VacationPeriod) adapter.getItem(2)).ChildId);
        TextView name = list.getChildAt(2).findViewById(R.id.history_vacation_period_item_name);
        assertEquals("Sofie Hansen", name.getText().toString());
    }

    @Test
    public void pullToRefreshReloads() throws Exception {
        HistoryAdapter adapter = open();
        // A fourth period for child 102 is added only on the server, so the count can reach 4 only
        // through a reload.
        periods().add(JsonParser.parseString("{\"Id\":504,\"ChildId\":102,\"StartDate\":\"2026-12-21\","
                + "\"EndDate\":\"2026-12-23\",\"LastEditDate\":\"2026-12-01\"}"));
        SwipeRefreshLayout swipe = pull();
        // The spinner turns on as soon as the listener fires and must be off again once the
        // reloaded list holds 4 items.
        assertTrue(swipe.isRefreshing());
        await(() -> adapter.getItemCount() == 4);
        assertFalse(swipe.isRefreshing());
    }

    private SwipeRefreshLayout pull() throws Exception {
        SwipeRefreshLayout swipe = controller.get().findViewById(R.id.dual_header_history_layout);
        // Reads SwipeRefreshLayout's private listener so the test can fire a refresh without
        // simulating a drag; this depends on that field keeping the name "mListener".
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        return swipe;
    }

    @Test
    public void failedRefreshStopsSpinnerKeepsListAndTells() throws Exception {
        HistoryAdapter adapter = open();
        // A changed token makes the reload request fail, so the test reaches the error branch.
        VolleySingleton.getInstance().setToken("expired");
        SwipeRefreshLayout swipe = pull();
        await(() -> !swipe.isRefreshing());
        // The three rows shown before the failure must survive it.
        assertEquals(3, adapter.getItemCount());
        assertEquals(controller.get().getString(R.string.general_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapOpensOnlyAPeriodEditedToday() {
        // Only period 0, Id 501 at row 0, is marked as edited today; period 2 is moved back to
        // 2020 so its row must not open the editor.
        periods().get(0).getAsJsonObject().addProperty("LastEditDate", java.time.LocalDate.now().toString());
        periods().get(2).getAsJsonObject().addProperty("LastEditDate", "2020-01-01");
        open();
        // A tap on the old period starts no activity at all.
        list.getChildAt(2).performClick();
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
        list.getChildAt(0).performClick();
        ShadowActivity.IntentForResult started = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(VacationPeriodActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(501, ((VacationPeriod) started.intent.getSerializableExtra("item")).Id);
    }

    @Test
    public void swipedDeleteReachesTheServerWhenTheScreenPauses() {
        HistoryAdapter adapter = open();
        // onSwiped is called directly with LEFT instead of animating a gesture.
        new PostItemTouchHelperCallback(adapter, SlideType.RESTORE)
                .onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        // The row leaves the adapter at once (3 to 2) while the server still holds all 4 periods,
        // including 601.
        assertEquals(2, adapter.getItemCount());
        assertEquals(4, periods().size());
        // Pausing the activity is what sends the delete; the server then drops to 3 and no longer
        // starts with 501.
        controller.pause();
        await(() -> periods().size() == 3);
        assertNotEquals(501, periods().get(0).getAsJsonObject().get("Id").getAsInt());
    }
}
