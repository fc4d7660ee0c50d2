package za.co.galbetro.pantry.ui.modules

import kotlinx.coroutines.flow.update

/** Record a service completion for an item, then reload the open vehicle. */
internal suspend fun serviceDone(vm: VehiclesViewModel, itemId: String, odometerKm: Long?, vehicleId: String) {
    // A null odometer is still sent, as odometer_km with a null value.
    val res = vm.api.serviceDone(itemId, mapOf("odometer_km" to odometerKm))
    vm.say(res.message ?: "Done.")
    // update may rerun this fetch if state changes concurrently.
    vm._state.update { it.copy(detail = vm.api.vehicle(vehicleId)) }
}
