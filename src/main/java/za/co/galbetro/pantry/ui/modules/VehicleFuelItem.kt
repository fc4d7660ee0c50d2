package za.co.galbetro.pantry.ui.modules

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import za.co.galbetro.pantry.data.model.FuelDto

/**
 * Draws the item at index as a full-width Card; every element of items must be a FuelDto.
 */
class VehicleFuelItem(
    private val items: List<*>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // A non-FuelDto element throws ClassCastException.
        val dto = items.get(index) as FuelDto
        Card(
            modifier = Modifier.fillMaxWidth(),
        ) {
            VehicleDetailFuelCardContent(dto)
        }
    }
}
