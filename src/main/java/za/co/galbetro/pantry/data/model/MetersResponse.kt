package za.co.galbetro.pantry.data.model

// Envelope holding a list of meters.
data class MetersResponse(
    val data: List<MeterDto>?,
)
