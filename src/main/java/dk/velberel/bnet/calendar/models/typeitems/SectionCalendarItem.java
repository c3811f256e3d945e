package dk.velberel.bnet.calendar.models.typeitems;

import java.util.Date;

/**
 * A section header of the calendar list, titled with its date.
 */
public class SectionCalendarItem extends BaseCalendarItem {

    public Date dateForHeader;

    public SectionCalendarItem(Date dateForHeader) {
        this.dateForHeader = dateForHeader;
    }
}
