package dk.velberel.bnet.area.genericform.models.metadata

/**
 * How a picker row is laid out. The order matters: the views treat ordinal 0 as the compact
 * one-line layout and 1 as the full layout.
 */
enum class FormViewPresentationStyle {
    singleLine,
    multipleLines,
}
