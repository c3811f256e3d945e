package dk.velberel.bnet.calendar.models.typeitems;

import java.io.Serializable;

/**
 * An entry of the calendar list: a day or a section header.
 */
public abstract class BaseCalendarItem implements Serializable {
}
