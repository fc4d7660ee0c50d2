package za.co.galbetro.pantry.data.model

/**
 * Digest display lines grouped by kind, plus a [count].
 */
data class DigestResponse(
    val expired: List<String>?,
    val soon: List<String>?,
    val belowMin: List<String>?,
    val services: List<String>?,
    val meters: List<String>?,
    val count: Int?,
)
