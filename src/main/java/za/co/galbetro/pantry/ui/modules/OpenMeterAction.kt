/*
 * Zero-argument action that calls the open callback with the bound meter's id.
 */
package za.co.galbetro.pantry.ui.modules

import za.co.galbetro.pantry.data.model.MeterDto

internal class OpenMeterAction(
    private val onOpen: (String) -> Unit,
    private val m: MeterDto,
) : () -> Unit {
    override fun invoke() = onOpen(m.id)
}
