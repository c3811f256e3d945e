package dk.velberel.bnet.area.genericform.models.metadata

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * Metadata of a date field: what to pick and the JSON dates that bound it.
 */
class FormFieldInputDateMeta(
    @SerializedName("Type")
    val type: FormFieldInputDateType?,
    @SerializedName("DateMax")
    val dateMax: String?,
    @SerializedName("DateMin")
    val dateMin: String?,
) {

    enum class FormFieldInputDateType {
        Date,
        DateTime,
        Time,
    }

    companion object {
        /** Never null: missing or unreadable metadata gives an instance with nothing set. */
        fun instance(json: String?): FormFieldInputDateMeta {
            val parsed = try {
                Gson().fromJson(json, FormFieldInputDateMeta::class.java)
            } catch (e: Exception) {
                null
            }
            return parsed ?: FormFieldInputDateMeta(null, null, null)
        }
    }
}
