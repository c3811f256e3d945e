package dk.velberel.bnet.calendar.models;

import java.io.Serializable;

/**
 * A person a calendar entry concerns, shown as a small picture on the entry's row unless
 * HideFromOverview is true.
 */
public class CalendarRecipient implements Serializable {

    public Boolean HideFromOverview;

    public String ProfileImageUrl;
}
