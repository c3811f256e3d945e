package dk.velberel.bnet.models.nemplads

/** The nemplads texts the menu offers. */
enum class TextTypes { Rules, Help, Contact }
