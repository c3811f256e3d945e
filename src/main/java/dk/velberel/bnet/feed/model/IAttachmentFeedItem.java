package dk.velberel.bnet.feed.model;

/**
 * A feed item that carries attachments (pictures, videos and other files).
 */
public interface IAttachmentFeedItem {
    FeedAttachment[] getAttachments();
}
