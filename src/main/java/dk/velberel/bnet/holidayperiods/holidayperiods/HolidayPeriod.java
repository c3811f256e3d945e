package dk.velberel.bnet.holidayperiods.holidayperiods;

import java.util.Date;

import dk.velberel.bnet.models.ListItem;

/**
 * A holiday period the institution asks the parents to answer for one child: the holiday's days
 * and the deadline for telling which of them the child needs care.
 */
public class HolidayPeriod extends ListItem {

    public String Name;

    public Date HolidayStart;

    public Date HolidayEnd;

    public Date Deadline;

    /** Whether the parents have answered for every day. */
    public boolean IsComplete;

    /** Id of the child the period is for; filled by the screen that lists it. */
    public int relavantFor;
}
