package za.co.galbetro.pantry.data.model

/**
 * Full meter detail response.
 */
data class MeterDetailResponse(
    val meter: MeterDto?,
    val byMonth: List<PeriodValue>?,
    val byWeek: List<PeriodValue>?,
    val entries: List<MeterEntryDto>?
)
