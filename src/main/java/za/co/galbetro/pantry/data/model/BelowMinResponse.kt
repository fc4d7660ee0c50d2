package za.co.galbetro.pantry.data.model

/**
 * Result of a below-min request; added is nullable and may be absent.
 */
data class BelowMinResponse(
    /** Number of items added */
    val added: Int?,
)
