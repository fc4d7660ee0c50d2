package za.co.galbetro.pantry.data.model

/**
 * Payload values are non-null Any, so a null field cannot go in the map.
 */
data class SyncOpDto(
    val opUuid: String,
    val type: String,
    val payload: Map<String, Any>
)
