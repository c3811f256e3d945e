package dk.velberel.bnet.area.genericform.models.inputvalidation

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Input rules of a text field. Colours are hex without '#'.
 */
data class InputFieldValidationFormat(
    @SerializedName("MaxLength")
    val maxLength: Int?,
    @SerializedName("MinLength")
    val minLength: Int?,
    @SerializedName("FailedValidationColor")
    val failedValidationColor: String?,
    @SerializedName("SuccessfulValidationColor")
    val successfulValidationColor: String?,
    @SerializedName("InsertPrefix")
    val insertPrefix: String?,
    @SerializedName("InputCharValidationFormats")
    val inputCharValidationFormats: List<InputCharValidationFormat>?,
) : Serializable
