/*
 * Models a server-defined modal dialog as parsed by Gson, with a title, a description and a list
 * of answers, each carrying a display title, an action type and a metadata string. Every class is
 * Serializable, so a whole modal can be passed between Android components as one object.
 */
package dk.velberel.bnet.area.genericform.models

import com.google.gson.annotations.SerializedName
import dk.velberel.bnet.reuseable.GenericText
import java.io.Serializable

data class GenericModal(
    @SerializedName("Title")
    val title: GenericText?,
    @SerializedName("Description")
    val message: GenericText?,
    @SerializedName("Answers")
    val answers: List<ModalAnswer>?,
) : Serializable {

    data class ModalAnswerRequestMeta(
        @SerializedName("Url")
        val url: String?,
        @SerializedName("RequestMethod")
        val requestMethod: String?
    ) : Serializable

    data class ModalAnswer(
        @SerializedName("Title")
        val title: GenericText?,
        @SerializedName("ActionType")
        val type: GenericModalType?,
        @SerializedName("Metadata")
        val metadata: String?,
    ) : Serializable

    /**
     * Has no SerializedName annotations, so the JSON action values must match these constant names
     * exactly to map onto them.
     */
    enum class GenericModalType {
        Request,
        RequestWithBackNavigation,
        NavigateBack,
        None,
    }
}
