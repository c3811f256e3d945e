package dk.velberel.bnet.feed.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One item of the feed: a title and text from a sender, with optional pictures.
 */
public class FeedItem implements Serializable {
    public String Title;
    public String Text;
    /** Name of the sender, shown with the date on the second header line. */
    public String CreatedBy;
    public Date CreatedDate;
    /** Pictures shown as a collage; may be null. */
    public MediaItem[] mediaItems;
    /** Text shown after Text, e.g. the week of a meal plan written out. */
    public String additionalContent;
}
