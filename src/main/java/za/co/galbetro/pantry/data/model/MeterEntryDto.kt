package za.co.galbetro.pantry.data.model

/**
 * A single meter entry.
 */
data class MeterEntryDto(
    val id: String,
    val type: String?,
    val recordedAt: String?,
    val value: Double?,
    val amountCents: Long?,
    val token: String?,
    val note: String?,
    val photoUrl: String? = null,
)
