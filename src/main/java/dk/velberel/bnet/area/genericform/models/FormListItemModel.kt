package dk.velberel.bnet.area.genericform.models

import java.io.Serializable

/** A form in a server list: its id, the name to show and its metadata (JSON text, may be null). */
data class FormListItemModel(val id: String, val displayName: String?, val metadata: String?) : Serializable
