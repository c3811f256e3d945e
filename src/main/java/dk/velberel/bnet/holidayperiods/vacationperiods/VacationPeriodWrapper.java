package dk.velberel.bnet.holidayperiods.vacationperiods;

import java.util.ArrayList;
import java.util.List;

/**
 * The vacation periods of one child, as the vacation-periods reply groups them.
 */
public class VacationPeriodWrapper {

    public int ChildId;

    public List<VacationPeriod> VacationPeriods = new ArrayList<>();
}
