/*
 * Gson model pairing a title with a value, each a nullable GenericText resolved on its own.
 */
package dk.velberel.bnet.reuseable

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class GenericTitleValue(
    @SerializedName("Title")
    val title: GenericText?,
    @SerializedName("Value")
    val value: GenericText?
) : Serializable
