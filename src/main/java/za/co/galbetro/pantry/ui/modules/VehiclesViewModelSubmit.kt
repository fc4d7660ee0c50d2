package za.co.galbetro.pantry.ui.modules

import kotlinx.coroutines.flow.update

/** Run the online call, show its message and reload the open vehicle. */
internal suspend fun VehiclesViewModel.submit(call: suspend () -> String?, vehicleId: String) {
    // If the call throws, no message shows and nothing reloads.
    val msg = call()
    say(msg ?: "Saved.")
    _state.update { it.copy(detail = api.vehicle(vehicleId)) }
}
