/*
 * Gson model of one list row, using the header's Id, Title, Subtitle, Icon and Metadata keys but
 * without nested items.
 */
package dk.velberel.bnet.reuseable

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class GenericListItem(
    @SerializedName("Id")
    val objectID: String?,
    @SerializedName("Title")
    val title: GenericText?,
    @SerializedName("Subtitle")
    val subtitle: GenericText?,
    @SerializedName("Icon")
    val icon: GenericMedia?,
    @SerializedName("Metadata")
    val metadata: String?
) : Serializable
