package dk.velberel.bnet.models

import dk.velberel.bnet.area.genericform.models.FormListItemModel

/** A row of a form list: a header (title, no item) or an item with the title of its section. */
data class FormListItemModelWrapper(val title: String, val item: FormListItemModel?, val isHeader: Boolean)
