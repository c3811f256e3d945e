package dk.velberel.bnet.holidayperiods.holidayperiods;

/**
 * An entry of the care-requirements list (HolidayPeriodAdapter): a week header or a day.
 */
public interface ICareRequirementsItem {
}
