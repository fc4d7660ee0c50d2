/*
 * Binds one vehicle to a callback as a no-argument function that passes the vehicle's id to the
 * callback when called.
 */
package za.co.galbetro.pantry.ui.modules

import za.co.galbetro.pantry.data.model.VehicleDto

internal class VehicleOpenAction(private val onOpen: (String) -> Unit, private val v: VehicleDto) : () -> Unit {
    override fun invoke() {
        onOpen(v.id)
    }
}
