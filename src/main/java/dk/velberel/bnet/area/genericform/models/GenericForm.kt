package dk.velberel.bnet.area.genericform.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A form as the server sends it. The additional sections are sent back unchanged with every
 * submit and update.
 */
data class GenericForm(
    @SerializedName("Fields")
    val fields: List<GenericFormField>,
    @SerializedName("AdditionalMultiPartSectionValues")
    val additionalMultiPartSectionValues: List<MultipartSection>?,
    @SerializedName("IsSubmittable")
    val isSubmittable: Boolean,
) : Serializable
