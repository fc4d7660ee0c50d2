package za.co.galbetro.pantry.data.model

/**
 * Request body for a clear; what is required, unlike the response fields.
 */
data class ClearRequest(
    /** What to clear */
    val what: String,
)
