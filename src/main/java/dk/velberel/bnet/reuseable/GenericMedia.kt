/*
 * Gson model pairing a media id with its MediaSource, both null when the JSON omits them.
 */
package dk.velberel.bnet.reuseable

import com.google.gson.annotations.SerializedName

import dk.velberel.bnet.api.image.MediaSource

import java.io.Serializable

data class GenericMedia(
    @SerializedName("MediaId")
    val mediaId: String?,
    @SerializedName("MediaSource")
    val mediaSource: MediaSource?
) : Serializable
