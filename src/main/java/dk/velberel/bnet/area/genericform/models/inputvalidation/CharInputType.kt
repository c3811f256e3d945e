package dk.velberel.bnet.area.genericform.models.inputvalidation

/** Which characters a validated position accepts. */
enum class CharInputType {
    Numeric,
    Alphanumeric,
}
