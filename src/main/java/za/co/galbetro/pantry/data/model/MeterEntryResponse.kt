package za.co.galbetro.pantry.data.model

// A single meter entry with an optional message.
data class MeterEntryResponse(
    val entry: MeterEntryDto?,
    val message: String?,
)
