package dk.velberel.bnet.area.genericform.models

import android.content.Context
import com.google.gson.annotations.SerializedName
import dk.velberel.bnet.reuseable.GenericText
import java.io.Serializable

/**
 * One choice of a dropdown or multiple-choice field. The key is what the form sends back.
 */
data class GenericFormPickerValue(
    @SerializedName("Key")
    val key: String,
    @SerializedName("Title")
    val titleText: GenericText?,
    @SerializedName("Metadata")
    val metadata: String?,
) : Serializable {

    /** The display title, or the key when the server gives no text. */
    fun getTitle(context: Context): String {
        return titleText?.getText(context) ?: key
    }
}
