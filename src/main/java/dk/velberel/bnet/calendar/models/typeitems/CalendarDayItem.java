package dk.velberel.bnet.calendar.models.typeitems;

import java.util.Date;

/**
 * A day row of the calendar list.
 */
public class CalendarDayItem extends BaseCalendarItem {

    private final Date date;

    public CalendarDayItem(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }
}
