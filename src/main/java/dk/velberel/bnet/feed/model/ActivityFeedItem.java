package dk.velberel.bnet.feed.model;

import java.util.Date;

/**
 * An activity parents can sign their children up for, with its time, place, free spots, the
 * names of those signed up, and attachments.
 */
public class ActivityFeedItem extends FeedItem implements IAttachmentFeedItem {
    public Date StartDate;
    public Date EndDate;
    public String Location;
    public int participantSpotsLeft;
    /** Names of those signed up. */
    public String[] Replies;
    public FeedAttachment[] Attachments;

    @Override
    public FeedAttachment[] getAttachments() {
        return Attachments != null ? Attachments : new FeedAttachment[0];
    }
}
