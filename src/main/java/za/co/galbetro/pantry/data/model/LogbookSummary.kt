/*
 * Groups logbook totals for a tax year; every field is nullable and may be absent.
 */
package za.co.galbetro.pantry.data.model

data class LogbookSummary(
    val taxYear: Int?,
    val totalKm: Long?,
    val businessKm: Long?,
    val businessPct: Double?,
)
