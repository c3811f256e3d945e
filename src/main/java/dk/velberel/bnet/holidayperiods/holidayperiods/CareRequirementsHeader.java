package dk.velberel.bnet.holidayperiods.holidayperiods;

import java.util.Calendar;

/**
 * The header of one week in the care-requirements list. Its choice (index into the
 * holiday_period_type array, -1 = none yet) applies to every day of the week.
 */
public class CareRequirementsHeader implements ICareRequirementsItem {

    private final Calendar calendar;

    private int selectedIndex = -1;

    /** The header of the week that holds day. */
    public CareRequirementsHeader(Calendar day) {
        calendar = (Calendar) day.clone();
    }

    /** The week's number, as shown after the "Uge" label. */
    public String getWeekNumber() {
        return String.valueOf(calendar.get(Calendar.WEEK_OF_YEAR));
    }

    /** A day in the week. */
    public Calendar getCalendar() {
        return calendar;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
