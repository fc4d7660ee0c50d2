/*
 * Bundles dashboard data: expiring products, counts and default list id, while services, meters
 * and today's meals default to null.
 */
package za.co.galbetro.pantry.data.model

data class DashboardResponse(
    val expiring: List<ProductDto>?,
    val counts: DashboardCounts?,
    val defaultListId: String?,
    val services: List<ServiceDueDto>? = null,
    val meters: List<MeterDayDto>? = null,
    /** Today's planned meals. */
    val todayMeals: List<MealPlanEntryDto>? = null,
)
