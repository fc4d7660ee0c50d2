package za.co.galbetro.pantry.data.model

// A meter with an optional message.
data class MeterSaveResponse(
    val meter: MeterDto?,
    val message: String?,
)
