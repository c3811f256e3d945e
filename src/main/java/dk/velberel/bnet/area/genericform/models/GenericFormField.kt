package dk.velberel.bnet.area.genericform.models

import android.content.Context
import com.google.gson.annotations.SerializedName
import dk.velberel.bnet.area.genericform.models.inputvalidation.InputFieldValidationFormat
import dk.velberel.bnet.reuseable.GenericText
import java.io.Serializable

/**
 * One field of a server-driven form. Metadata is a string holding JSON whose shape depends on the
 * field type (date limits, dropdown style, contract keys).
 */
data class GenericFormField(
    @SerializedName("FieldType")
    val fieldType: GenericFormFieldType,
    @SerializedName("Title")
    val titleText: GenericText?,
    @SerializedName("MultiPartKey")
    val multiPartKey: String?,
    @SerializedName("DefaultValue")
    val defaultValue: String?,
    @SerializedName("Metadata")
    val metadata: String?,
    @SerializedName("ReadOnly")
    val isReadOnly: Boolean,
    @SerializedName("Required")
    val isRequired: Boolean?,
    @SerializedName("MimeType")
    val mimeType: String?,
    @SerializedName("DropDownValues")
    val dropDownValues: List<GenericFormPickerValue>?,
    @SerializedName("ValidationPattern")
    val validationPattern: InputFieldValidationFormat?,
    @SerializedName("ShouldResubmit")
    val shouldResubmit: Boolean,
) : Serializable {

    /** The display title; empty when the server gives none. */
    fun getTitle(context: Context): String {
        return titleText?.getText(context) ?: ""
    }
}
