/*
 * Describes an icon whose type picks either a local drawable id or server media fields, which are
 * nullable.
 */
package dk.velberel.bnet.area.genericform.models

import dk.velberel.bnet.api.image.MediaSource

data class IconDefinition(
    val type: Type,
    val iconVisibility: Int = 0,
    val drawableId: Int?,
    val mediaSource: MediaSource?,
    val mediaId: String?,
) {

    enum class Type {
        LOCAL,
        SERVER,
    }
}
