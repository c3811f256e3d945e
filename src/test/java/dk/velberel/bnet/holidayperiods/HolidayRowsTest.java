/*
 * Binds holiday rows directly, without a hosting fragment: a HolidayPeriod row in HistoryAdapter,
 * and CareRequirements day rows and week headers in HolidayPeriodAdapter. setUp logs anna in on
 * the stub server and provides a bare AppCompatActivity. show() makes an adapter's list the
 * content view and idles the main looper so rows exist before getChildAt. All dates come from
 * at(), fixed in July 2026, so every formatted text the tests compare is stable.
 */
package dk.velberel.bnet.holidayperiods;

import static dk.velberel.bnet.CoreJobsTest.await;
import static dk.velberel.bnet.holidayperiods.holidayperiods.CareRequirements.PeriodType.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.*;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import dk.velberel.bnet.R;
import dk.velberel.bnet.StubServerRule;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.holidayperiods.holidayperiods.*;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.sharedmenu.HistoryAdapter;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.SpinnerWithDefaultText;
import dk.velberel.bnet.views.CustomTimePickerButton;
import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "da-rDK")
public class HolidayRowsTest {
    @Rule
    public StubServerRule server = new StubServerRule();
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        server.login("anna");
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private static Date at(int day, int hour, int minute) {
        // Builds the time in the default time zone with Calendar's month constant; at(6, 17, 0) is
        // 6 July 2026 at 17:00 local time.
        return new GregorianCalendar(2026, Calendar.JULY, day, hour, minute).getTime();
    }

    private static CareRequirements day(int day, CareRequirements.PeriodType type) {
        CareRequirements care = new CareRequirements();
        // A day row's date is that day at midnight; the times are stored separately in From/To and
        // DefaultFrom/DefaultTo.
        care.date = at(day, 0, 0);
        care.holidayType = type;
        return care;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private RecyclerView show(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // A 100 ms idle lets the RecyclerView lay out and lets posted work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list;
    }

    @Test
    public void holidayPeriodRowShowsNameDatesDeadlineAvatarAndStatus() {
        HolidayPeriod period = new HolidayPeriod();
        period.Name = "Sommerferie";
        period.HolidayStart = at(6, 0, 0);
        period.HolidayEnd = at(24, 0, 0);
        period.Deadline = at(1, 0, 0);
        // The row should show the avatar of child 101 from the profile's child list passed to the
        // adapter.
        period.relavantFor = 101;
        period.IsComplete = true;
        HistoryAdapter adapter = new HistoryAdapter(new ArrayList<ListItem>(List.of(period)), activity,
                new RelativeLayout(activity), Profile.getInstance().childList);
        // Creates and binds the holder by hand instead of laying out a list, then casts it to
        // HolidayPeriodView for binding.
        RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(activity), adapter.getItemViewType(0));
        adapter.bindViewHolder((HolidayPeriodView) row, 0);
        View v = row.itemView;
        // The period range carries the year once, after the end date ("6.juli - 24.juli 2026");
        // the deadline carries its own year.
        assertEquals("Sommerferie|6.juli - 24.juli 2026|1.juli 2026", text(v, R.id.history_holiday_period_item_name)
                + "|" + text(v, R.id.history_holiday_period_item_time) + "|" + text(v, R.id.history_holiday_period_item_deadline));
        assertEquals("https://api.backend.example/images/avatar-1",
                ((RoundedNetworkImageView) v.findViewById(R.id.history_holiday_period_item_picture)).getImageURL());
        ImageView status = v.findViewById(R.id.history_holiday_period_item_status);
        // IsComplete set to true must give the checked-in status drawable.
        assertEquals(R.drawable.status_checkedin, shadowOf(status.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void careRowOffersTimesWithinOpeningHoursAndHandsAChangeToTheAdapter() {
        AppCacheUtils cache = AppCacheUtils.getInstance(activity);
        cache.loadOpeningHours(() -> { });
        // Opening hours load asynchronously, so the test waits until getOpeningHours(11) answers
        // before building the row that clamps to them.
        await(() -> cache.getOpeningHours(11) != null);
        CareRequirements monday = day(6, NoReply);
        // The default start of 06:00 falls before opening, so the row shows it moved up to the
        // opening time; only the time of day counts, since the default sits on 1 July.
        monday.DefaultFrom = at(1, 6, 0); // opens 06:30
        monday.DefaultTo = at(1, 16, 0);
        View row = show(new HolidayPeriodAdapter(activity, new ArrayList<>(List.of(monday)), 101, true)).getChildAt(0);
        CustomTimePickerButton to = row.findViewById(R.id.care_requirement_item_to);
        assertEquals("Fra 06:30 Til 16:00", text(row, R.id.care_requirement_item_from) + " " + to.getText());
        to.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 20:00 lies after closing and is cut down to 17:00 when accepted.
        picker.updateTime(20, 0); // closes 17:00
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The change lands on the model object and takes the row's own date, 6 July; From is
        // filled too, with the clamped default of 06:30.
        assertEquals(at(6, 17, 0), monday.To);
        assertEquals(at(6, 6, 30), monday.From);
    }

    @Test
    public void weekHeaderChoiceChangesEveryDayOfItsWeek() {
        CareRequirements monday = day(6, NoReply), closed = day(7, Closed), nextWeek = day(13, NoReply);
        // The header is built from Monday's calendar, so its choice covers 6 to 12 July.
        CareRequirementsHeader header = new CareRequirementsHeader(monday.getCalendar());
        RecyclerView list = show(new HolidayPeriodAdapter(activity,
                new ArrayList<>(List.of(header, monday, closed, nextWeek)), 101, true));
        SpinnerWithDefaultText spinner = list.getChildAt(0).findViewById(R.id.care_requirements_header_spinner);
        // Before any choice the spinner shows its default text, and binding leaves the day types
        // alone.
        assertEquals("Vælg", ((TextView) spinner.getSelectedView()).getText().toString());
        assertEquals(NoReply, monday.holidayType); // not on bind
        spinner.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Idling runs the spinner's selection handling, which applies the choice to the days.
        shadowOf(Looper.getMainLooper()).idle();
        // Vacation reaches Monday; the closed day stays Closed and 13 July, in the next week,
        // stays NoReply.
        assertEquals(List.of(Vacation, Closed, NoReply), List.of(monday.holidayType, closed.holidayType, nextWeek.holidayType));
        // The header keeps the chosen index 0.
        assertEquals(0, header.getSelectedIndex());
    }
}
