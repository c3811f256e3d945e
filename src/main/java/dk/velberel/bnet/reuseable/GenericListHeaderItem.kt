/*
 * Gson model of a list section: header id, title, subtitle, icon and metadata, its items, and a
 * text for an empty list. It implements java.io.Serializable, so every nested type must serialize
 * too.
 */
package dk.velberel.bnet.reuseable

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class GenericListHeaderItem(
    @SerializedName("NoDataText")
    val emptyListDescription: GenericText?,
    @SerializedName("ItemList")
    val items: Array<GenericListItem>?,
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
