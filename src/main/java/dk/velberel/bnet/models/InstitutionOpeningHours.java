package dk.velberel.bnet.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import dk.velberel.bnet.area.attendance.old.models.BusinessHours;
import dk.velberel.bnet.area.attendance.old.models.TimeStamp;

/**
 * An institution's opening hours for each weekday, as the opening-hours reply gives them.
 */
public class InstitutionOpeningHours implements Serializable {

    public int InstitutionId;

    public List<BusinessHours> BusinessHours = new ArrayList<>();

    /**
     * The hours of the weekday (Calendar.DAY_OF_WEEK numbering). A day the reply leaves out gives
     * hours without open and close times.
     */
    public BusinessHours getBusinessHours(int calendarDayOfWeek) {
        if (BusinessHours != null) {
            for (BusinessHours hours : BusinessHours) {
                if (hours.DayOfWeek == calendarDayOfWeek) {
                    return hours;
                }
            }
        }
        BusinessHours closed = new BusinessHours();
        closed.DayOfWeek = calendarDayOfWeek;
        return closed;
    }

    /**
     * The clock time of time put on day (seconds and milliseconds 0), moved into day's opening
     * hours when it lies before the opening or after the closing time. A null time gives null.
     */
    public Date getLegalHoursWithinBusinessHours(Date time, Date day) {
        if (time == null || day == null) {
            return null;
        }
        Calendar clock = Calendar.getInstance();
        clock.setTime(time);
        Calendar result = Calendar.getInstance();
        result.setTime(day);
        result.set(Calendar.HOUR_OF_DAY, clock.get(Calendar.HOUR_OF_DAY));
        result.set(Calendar.MINUTE, clock.get(Calendar.MINUTE));
        result.set(Calendar.SECOND, 0);
        result.set(Calendar.MILLISECOND, 0);

        BusinessHours hours = getBusinessHours(result.get(Calendar.DAY_OF_WEEK));
        int minutes = minutes(result.get(Calendar.HOUR_OF_DAY), result.get(Calendar.MINUTE));
        if (hours.getOpen() != null && minutes < minutes(hours.getOpen())) {
            minutes = minutes(hours.getOpen());
        }
        if (hours.getClose() != null && minutes > minutes(hours.getClose())) {
            minutes = minutes(hours.getClose());
        }
        result.set(Calendar.HOUR_OF_DAY, minutes / 60);
        result.set(Calendar.MINUTE, minutes % 60);
        return result.getTime();
    }

    private static int minutes(TimeStamp time) {
        return minutes(time.getHour(), time.getMinute());
    }

    private static int minutes(int hour, int minute) {
        return hour * 60 + minute;
    }
}
