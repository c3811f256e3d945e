package dk.velberel.bnet.feed.model;

import java.io.Serializable;

/**
 * A file attached to a server item.
 */
public class BaseAttachment implements Serializable {
    /** The server's id of the file; downloads append it to the attachment address. */
    public String Id;
    /** Name (with extension) the file is saved and opened under. */
    public String FileName;
}
