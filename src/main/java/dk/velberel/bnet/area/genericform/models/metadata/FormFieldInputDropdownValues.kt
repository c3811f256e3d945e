package dk.velberel.bnet.area.genericform.models.metadata

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import dk.velberel.bnet.api.image.MediaSource

/**
 * Metadata of one picker choice: the icon shown next to it.
 */
class FormFieldInputDropdownValues(
    @SerializedName("MediaId")
    val mediaId: String?,
    @SerializedName("MediaSource")
    val mediaSource: MediaSource?,
) {
    companion object {
        /** Never null: unreadable metadata gives a choice without icon. */
        fun instance(json: String): FormFieldInputDropdownValues {
            val parsed = try {
                Gson().fromJson(json, FormFieldInputDropdownValues::class.java)
            } catch (e: Exception) {
                null
            }
            return parsed ?: FormFieldInputDropdownValues(null, null)
        }
    }
}
