package dk.velberel.bnet.area.attendance_v2.models

import com.google.gson.annotations.SerializedName
import dk.velberel.bnet.api.image.MediaSource
import java.io.Serializable

/**
 * Something the user may do to a day's attendance: register it (a day's create actions) or withdraw
 * a registration (its cancel actions). The type's name is what the server is sent; lokaliseKey names
 * the string resource shown; color is a hex colour without the '#', or null.
 */
data class Action(
    @SerializedName("Type")
    val type: Type,
    @SerializedName("LokaliseKey")
    val lokaliseKey: String,
    @SerializedName("MediaId")
    val mediaId: String?,
    @SerializedName("MediaSource")
    val mediaSource: MediaSource?,
    @SerializedName("Color")
    val color: String?
) : Serializable {

    enum class Type {
        Pickup,
        Absence,
        Sickness
    }
}
