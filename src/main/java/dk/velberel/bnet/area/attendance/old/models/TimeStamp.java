package dk.velberel.bnet.area.attendance.old.models;

import java.io.Serializable;

/**
 * A clock time of day, as the server sends opening hours: {"Hour":7,"Minute":30}.
 */
public class TimeStamp implements Serializable {

    public int Hour;

    public int Minute;

    public TimeStamp(int hour, int minute) {
        Hour = hour;
        Minute = minute;
    }

    public int getHour() {
        return Hour;
    }

    public int getMinute() {
        return Minute;
    }
}
