package dk.velberel.bnet.area.attendance.old.models;

/**
 * A row of the attendance list: a week header or a day.
 */
public interface IPickupItem {

    enum type {
        HEADER,
        DAY
    }

    type getType();
}
