package za.co.galbetro.pantry.ui.modules

import kotlinx.coroutines.flow.update

/**
 * Save a service item (add when there is no id, update otherwise), then clear
 * the item draft and reload the open vehicle.
 */
internal suspend fun saveItem(vm: VehiclesViewModel, draft: ItemDraft, body: Map<String, Any?>, vehicleId: String) {
    // A null draft id means the item is new and is added under vehicleId.
    val res = if (draft.id != null) vm.api.updateServiceItem(draft.id, body)
        else vm.api.addServiceItem(vehicleId, body)
    vm.say(res.message ?: "Saved.")
    // The draft closes only once the reloaded vehicle arrives; update may rerun this fetch.
    vm._state.update { it.copy(item = null, detail = vm.api.vehicle(vehicleId)) }
}
