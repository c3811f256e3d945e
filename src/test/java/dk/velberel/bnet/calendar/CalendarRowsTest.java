/*
 * Inflates calendar row layouts in a bare Activity and checks the text and recipient pictures that
 * the row view classes put into them. The day and section rows format one fixed time, and the
 * three entry row types are driven through setupView with recipients that are hidden, not hidden
 * or left unset.
 */
package dk.velberel.bnet.calendar;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.*;
import android.widget.*;
import dk.velberel.bnet.R;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.calendar.itemviews.CalendarDayItemView;
import dk.velberel.bnet.calendar.itemviews.SectionHeaderItemView;
import dk.velberel.bnet.calendar.itemviews.base.*;
import dk.velberel.bnet.calendar.models.CalendarRecipient;
import dk.velberel.bnet.calendar.models.typeitems.*;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class CalendarRowsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh Activity from this
     * initializer.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final Date nineThirty = new GregorianCalendar(2026, Calendar.MARCH, 5, 9, 30).getTime();

    private View inflate(int layout) {
        // Inflating against a throwaway parent with attachToRoot false gives the root its layout
        // params without adding the view to that parent.
        return LayoutInflater.from(activity).inflate(layout, new FrameLayout(activity), false);
    }

    /**
     * HideFromOverview is a boxed Boolean, so null is a third case next to true and false.
     */
    private static CalendarRecipient recipient(Boolean hidden, String url) {
        CalendarRecipient r = new CalendarRecipient();
        r.HideFromOverview = hidden;
        r.ProfileImageUrl = url;
        return r;
    }

    @Test
    public void dayAndSectionRowsShowTheirDate() {
        BaseItemView day = new CalendarDayItemView(inflate(R.layout.calendar_day_item), activity);
        day.init(new CalendarDayItem(nineThirty));
        BaseItemView section = new SectionHeaderItemView(inflate(R.layout.calendar_section_header_item), activity);
        section.init(new SectionCalendarItem(nineThirty));
        // Both row types fill the same text view id, so one assertion covers both.
        for (BaseItemView row : List.of(day, section)) {
            assertEquals("Thu 05 Mar", ((TextView) row.itemView.findViewById(R.id.calendar_day_item_text)).getText().toString());
        }
    }

    @Test
    public void entryRowsShowTimesTextAndVisibleRecipients() {
        // Of these three, only the recipient with HideFromOverview true is left out; null counts
        // as visible, which gives two pictures.
        List<CalendarRecipient> people = List.of(recipient(null, "u1"), recipient(true, "u2"), recipient(false, "u3"));
        // init is overridden empty because the test drives setupView directly.
        ItemViewWithDateTitle dated = new ItemViewWithDateTitle(inflate(R.layout.calendar_item_date_title), activity) {
            public void init(BaseCalendarItem item) { }
        };
        dated.setupView(nineThirty, null, "Forældremøde", people);
        // A null end date is shown as "- -:- -", while the start time is shown as "09:30".
        assertEquals("09:30 - -:- - Forældremøde", dated.startTime.getText() + " " + dated.endTime.getText() + " " + dated.txtTitle.getText());
        assertEquals(2, dated.pictureHolder.getChildCount());
        // Child 1 is the third recipient's picture, because the hidden second recipient gets no
        // view.
        assertEquals("u3", ((RoundedNetworkImageView) dated.pictureHolder.getChildAt(1)).getImageURL());
        // The second call leaves one picture, not three, so setupView clears the holder before
        // adding pictures.
        dated.setupView(nineThirty, nineThirty, "Tur", List.of(recipient(null, "u4")));
        assertEquals(1, dated.pictureHolder.getChildCount());

        ItemViewWithIconTitle icon = new ItemViewWithIconTitle(inflate(R.layout.calendar_item_icon_title), activity) {
            public void init(BaseCalendarItem item) { }
        };
        icon.setupView(R.drawable.status_checkedin, "Tur", people);
        assertEquals("Tur 2", icon.txtTitle.getText() + " " + icon.pictureHolder.getChildCount());

        ItemViewwithDateIconTitle both = new ItemViewwithDateIconTitle(inflate(R.layout.calendar_item_date_icon_title), activity) {
            public void init(BaseCalendarItem item) { }
        };
        // Here the start is null and the end is set, so the placeholder comes first and "09:30"
        // second.
        both.setupView(R.drawable.status_checkedin, null, nineThirty, "Tur", people);
        assertEquals("- -:- - 09:30 Tur 2", both.startTime.getText() + " " + both.endTime.getText() + " "
                + both.txtTitle.getText() + " " + both.pictureHolder.getChildCount());
    }
}
