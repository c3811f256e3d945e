package dk.velberel.bnet.area.genericform.models.inputvalidation

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The rule for one character position of a text field.
 */
data class InputCharValidationFormat(
    @SerializedName("CharActionType")
    val charActionType: CharActionType,
    @SerializedName("InsertChar")
    val insertChar: String?,
    @SerializedName("CharIndex")
    val charIndex: Int,
    @SerializedName("CharInputType")
    val charInputIndex: CharInputType?,
) : Serializable
