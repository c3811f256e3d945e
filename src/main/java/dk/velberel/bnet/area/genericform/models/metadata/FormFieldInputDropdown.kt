package dk.velberel.bnet.area.genericform.models.metadata

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * Metadata of a picker field: its layout.
 */
class FormFieldInputDropdown(
    @SerializedName("PresentationStyle")
    val presentationStyle: FormViewPresentationStyle?,
) {
    companion object {
        /** Null for missing or unreadable metadata. */
        fun instance(json: String?): FormFieldInputDropdown? {
            return try {
                Gson().fromJson(json, FormFieldInputDropdown::class.java)
            } catch (e: Exception) {
                null
            }
        }
    }
}
