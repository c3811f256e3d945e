package dk.velberel.bnet.area.attendance.old.models;

/**
 * The header row above a week's days, e.g. "Uge 12 (Påske)".
 */
public class PickupWeekHeader implements IPickupItem {

    private final String title;

    public PickupWeekHeader(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public type getType() {
        return type.HEADER;
    }
}
