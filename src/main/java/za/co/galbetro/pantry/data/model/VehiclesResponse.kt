/*
 * Carries a vehicle list and fuel types; kinds, reminder templates and canManage default to null
 * when not passed.
 */
package za.co.galbetro.pantry.data.model

data class VehiclesResponse(
    val data: List<VehicleDto>?,
    val fuelTypes: List<FuelTypeDto>?,
    val kinds: List<VehicleKindDto>? = null,
    val reminderTemplates: List<ReminderTemplateDto>? = null,
    val canManage: Boolean? = null,
)
