package dk.velberel.bnet.area.genericform.models

import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener

/**
 * An extra button a caller puts below the form fields; a tap goes to its own listener.
 */
class GenericCustomAction(
    val actionTitle: String,
    val listener: OnGetContainerModelListener,
)
