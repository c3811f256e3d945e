package dk.velberel.bnet.feed.model;

/**
 * An overview of one child's day: a row per registration (sleep, food, ...).
 */
public class OverviewFeedItem extends FeedItem {
    /** Name of the child the overview is about. */
    public String DisplayName;
    public OverviewSubType[] Items;

    public OverviewSubType[] getItems() {
        return Items != null ? Items : new OverviewSubType[0];
    }

    public String getDisplayName() {
        return DisplayName;
    }
}
