package dk.velberel.bnet.holidayperiods.vacationperiods;

import java.util.Date;

import dk.velberel.bnet.models.ListItem;

/**
 * One vacation period of a child, as the vacation-periods reply gives it. ChildId is filled from
 * the wrapper the period came in.
 */
public class VacationPeriod extends ListItem {

    public int Id;

    public int ChildId;

    public Date StartDate;

    public Date EndDate;

    /** When the period was last changed; it can be edited only on that day. */
    public Date LastEditDate;
}
