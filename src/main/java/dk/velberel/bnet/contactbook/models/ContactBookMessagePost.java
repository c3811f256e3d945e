package dk.velberel.bnet.contactbook.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import dk.velberel.bnet.utils.NBToolbox;

/**
 * One message of a contact book thread: who wrote it, when, its text and its attached images.
 */
public class ContactBookMessagePost {

    @SerializedName("AuthorName")
    private String authorName;

    /** As the server writes it: yyyy-MM-dd'T'HH:mm:ss. */
    @SerializedName("PublishDateTime")
    private String publishDateTime;

    @SerializedName("Message")
    private String message;

    /** The URLs of the attached images. */
    @SerializedName("Images")
    private List<String> images = new ArrayList<>();

    public String getAuthorName() {
        return authorName;
    }

    /** Null when the server gave none. */
    public Date getPublishDateTime() {
        return NBToolbox.DateUtil.ParseJSONDate(publishDateTime);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<String> getImages() {
        return images;
    }
}
