package za.co.galbetro.pantry.data.model

/**
 * The queued op's payload as it stands; a null field goes out as JSON null or is left out.
 */
data class SyncOpDto(
    val opUuid: String,
    val type: String,
    val payload: Map<String, Any?>
)
