/*
 * Carries the multipart keys, parsed from JSON, under which a form sends its signature and image
 * inputs.
 */
package dk.velberel.bnet.area.genericform.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class GenericformInputContractMetadata(
    @SerializedName("InputSignatureMultiPartKey")
    val inputSignatureMultipartKey: String,

    @SerializedName("InputImagesMultiPartKey")
    val inputImagesMultipartKey: String,
): Serializable
