package dk.velberel.bnet.feed.model;

/**
 * An attachment of a feed item or form.
 */
public class FeedAttachment extends BaseAttachment {
    /** Name shown to the user. */
    public String Title;
    /** MIME type, e.g. image/jpeg; image and video attachments are shown as media. */
    public String ContentType;

    public FeedAttachment() {
    }
}
