/*
 * Holds the notice html read by Gson from the "html" key; it may be null.
 */
package dk.velberel.bnet.area.dataprotectionnotice.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class DataProtectionNoticeModel(

        @field:SerializedName("html")
        val html: String?
) : Serializable
