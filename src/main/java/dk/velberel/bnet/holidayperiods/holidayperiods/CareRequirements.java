package dk.velberel.bnet.holidayperiods.holidayperiods;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * One day of a holiday period and what the child needs that day: no care (Vacation), care between
 * From and To (Require), not answered yet (NoReply), or nothing because the institution is Closed.
 * From/To are the chosen times, DefaultFrom/DefaultTo the times offered when none are chosen.
 */
public class CareRequirements implements ICareRequirementsItem, Serializable {

    public enum PeriodType {
        Vacation, NoReply, Require, Closed
    }

    public Date date;

    public PeriodType holidayType = PeriodType.NoReply;

    public Date From;

    public Date To;

    public Date DefaultFrom;

    public Date DefaultTo;

    /** A calendar set to the day. */
    public Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}
