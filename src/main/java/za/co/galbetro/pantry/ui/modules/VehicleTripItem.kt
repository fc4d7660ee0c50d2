/*
 * Draws the trip at one list index as a full-width card through VehicleDetailTripCardContent. The
 * list is untyped and each item is cast to TripDto, so any other item throws ClassCastException.
 */
package za.co.galbetro.pantry.ui.modules

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import za.co.galbetro.pantry.data.model.TripDto

class VehicleTripItem(
    private val items: List<*>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val dto = items.get(index) as TripDto
        Card(
            modifier = Modifier.fillMaxWidth(),
        ) {
            VehicleDetailTripCardContent(dto)
        }
    }
}
