package dk.velberel.bnet.contactbook.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A child's contact book thread: its messages and who has seen the latest one.
 */
public class ContactBookModel {

    @SerializedName("Messages")
    private List<ContactBookMessagePost> contactBookMessagePosts = new ArrayList<>();

    @SerializedName("ViewsOfLatestComment")
    private List<ViewsOfLatestComment> viewsOfLatestComment = new ArrayList<>();

    public List<ContactBookMessagePost> getContactBookMessagePosts() {
        return contactBookMessagePosts;
    }

    public List<ViewsOfLatestComment> getViewsOfLatestComment() {
        return viewsOfLatestComment;
    }
}
