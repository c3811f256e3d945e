package dk.velberel.bnet.area.genericform.models.inputvalidation

/** Insert: the app types the character itself. Validate: the user types one. */
enum class CharActionType {
    Insert,
    Validate,
}
