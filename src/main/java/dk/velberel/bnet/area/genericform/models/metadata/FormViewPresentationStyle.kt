package dk.velberel.bnet.area.genericform.models.metadata

/**
 * How a picker row is laid out: singleLine is the compact one-line layout, multipleLines the full
 * layout.
 */
enum class FormViewPresentationStyle {
    singleLine,
    multipleLines,
}
