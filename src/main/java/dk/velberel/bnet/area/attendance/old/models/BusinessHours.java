package dk.velberel.bnet.area.attendance.old.models;

import java.io.Serializable;

/**
 * An institution's opening and closing time on one weekday; DayOfWeek counts as Calendar does
 * (1 = Sunday ... 7 = Saturday). Open/Close are null on a day the institution is closed.
 */
public class BusinessHours implements Serializable {

    public int DayOfWeek;

    public TimeStamp Open;

    public TimeStamp Close;

    public TimeStamp getOpen() {
        return Open;
    }

    public TimeStamp getClose() {
        return Close;
    }
}
