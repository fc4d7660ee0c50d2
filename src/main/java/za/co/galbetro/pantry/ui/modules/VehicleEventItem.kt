package za.co.galbetro.pantry.ui.modules

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import za.co.galbetro.pantry.data.model.VehicleEventDto

/**
 * Draws one event as a full-width card; each drawn item must be a VehicleEventDto.
 */
internal class VehicleEventItem(items: List<Any>) {
    private val items: List<Any> = items

    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // Any other item type throws ClassCastException here.
        val event = items[index] as VehicleEventDto
        Card(
            modifier = Modifier.fillMaxWidth()
        ) {
            VehicleDetailEventCardContent(event)
        }
    }
}
