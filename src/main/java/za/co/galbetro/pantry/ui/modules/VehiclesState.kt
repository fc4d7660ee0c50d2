/*
 * Keeps the vehicles module's state in one immutable value: reference lists, a manage flag, a
 * loaded flag and optional drafts and detail. Changes are made by building a new instance with
 * copy.
 */
package za.co.galbetro.pantry.ui.modules

import za.co.galbetro.pantry.data.model.FuelTypeDto
import za.co.galbetro.pantry.data.model.ReminderTemplateDto
import za.co.galbetro.pantry.data.model.VehicleDetailResponse
import za.co.galbetro.pantry.data.model.VehicleDto
import za.co.galbetro.pantry.data.model.VehicleKindDto

/**
 * Every field has a default, so VehiclesState() starts with empty lists, both flags false and
 * every nullable field null. Because loaded is separate from list, an empty list alone does not
 * show whether data has arrived.
 */
data class VehiclesState(
    val list: List<VehicleDto> = emptyList(),
    val fuelTypes: List<FuelTypeDto> = emptyList(),
    val kinds: List<VehicleKindDto> = emptyList(),
    val templates: List<ReminderTemplateDto> = emptyList(),
    val canManage: Boolean = false,
    val wizard: VehicleWizard? = null,
    val item: ItemDraft? = null,
    val pendingAction: String? = null,
    val loaded: Boolean = false,
    val detail: VehicleDetailResponse? = null,
    val fuel: FuelDraft? = null,
    val trip: TripDraft? = null,
    val event: EventDraft? = null
)
