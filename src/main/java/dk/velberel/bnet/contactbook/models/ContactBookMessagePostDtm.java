/*
 * Carries a new contact-book message for posting: its text and the child and institution it
 * belongs to, each written by Gson under the JSON key named in its annotation. threadCommentId is
 * not set by the constructor and can only be filled in later through its setter.
 */
package dk.velberel.bnet.contactbook.models;

import com.google.gson.annotations.SerializedName;

/**
 * What is sent for a new message (its text) or for an image attached to the message ThreadCommentId.
 */
public class ContactBookMessagePostDtm {

    @SerializedName("Message")
    private final String message;

    @SerializedName("ChildObjectId")
    private final int childObjectId;

    @SerializedName("InstitutionObjectId")
    private final int institutionObjectId;

    /**
     * Boxed Integer, so it stays null until setThreadCommentId is called; the setter takes an int,
     * so a value once set can never be put back to null.
     */
    @SerializedName("ThreadCommentId")
    private Integer threadCommentId;

    public ContactBookMessagePostDtm(String message, int childObjectId, int institutionObjectId) {
        this.message = message;
        this.childObjectId = childObjectId;
        this.institutionObjectId = institutionObjectId;
    }

    public int getChildObjectId() {
        return childObjectId;
    }

    public int getInstitutionObjectId() {
        return institutionObjectId;
    }

    public Integer getThreadCommentId() {
        return threadCommentId;
    }

    public void setThreadCommentId(int threadCommentId) {
        this.threadCommentId = threadCommentId;
    }
}
