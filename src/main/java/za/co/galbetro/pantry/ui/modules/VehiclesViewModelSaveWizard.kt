package za.co.galbetro.pantry.ui.modules

import kotlinx.coroutines.flow.update

/** Create or update a vehicle from the wizard's body, then refresh the list. */
internal suspend fun saveWizard(vm: VehiclesViewModel, wizard: VehicleWizard, body: Map<String, Any?>) {
    if (wizard.editId == null) {
        val res = vm.api.createVehicle(body)
        // A new vehicle keeps the wizard open, storing savedId, which is null if no vehicle
        // comes back.
        vm._state.update { it.copy(wizard = wizard.copy(savedId = res.vehicle?.id)) }
    } else {
        val res = vm.api.updateVehicle(wizard.editId, body)
        vm.say(res.message ?: "Saved.")
        vm._state.update { it.copy(wizard = null, detail = vm.api.vehicle(wizard.editId)) }
    }
    // Both paths refresh the list after the wizard state is set.
    vm.loadList()
}
