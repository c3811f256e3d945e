package dk.velberel.bnet.contactbook.models;

/**
 * The reply to a new message: the id of the message, which its attachments are sent against.
 */
public class ThreadIdContainer {
    public int ThreadCommentId;
}
