package dk.velberel.bnet.area.genericform.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A server file (contract, download). The extension includes its dot, e.g. ".pdf".
 */
data class GenericFormFile(
    @SerializedName("Id")
    val id: String,
    @SerializedName("FileName")
    val fileName: String?,
    @SerializedName("Extension")
    val extension: String?,
) : Serializable
