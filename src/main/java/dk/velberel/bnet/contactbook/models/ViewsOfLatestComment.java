package dk.velberel.bnet.contactbook.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import dk.velberel.bnet.utils.NBToolbox;

/**
 * Someone who has seen the latest message of a thread, and when.
 */
public class ViewsOfLatestComment {

    @SerializedName("Name")
    private String name;

    /** As the server writes it: yyyy-MM-dd'T'HH:mm:ss. */
    @SerializedName("TimeOfView")
    private String timeOfView;

    public String getName() {
        return name;
    }

    /** Null when the server gave none. */
    public Date getTimeOfView() {
        return NBToolbox.DateUtil.ParseJSONDate(timeOfView);
    }
}
