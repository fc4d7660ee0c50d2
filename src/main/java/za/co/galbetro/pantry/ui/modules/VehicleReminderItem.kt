package za.co.galbetro.pantry.ui.modules

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import za.co.galbetro.pantry.data.model.ServiceItemDto
import za.co.galbetro.pantry.data.model.VehicleDto

/**
 * Draws one service item as a full-width clickable card; each drawn item must be a ServiceItemDto.
 */
internal class VehicleReminderItem(items: List<Any>, vm: VehiclesViewModel, v: VehicleDto) {
    private val items: List<Any> = items
    private val vm: VehiclesViewModel = vm
    private val v: VehicleDto = v

    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val sv = items[index] as ServiceItemDto
        // Keyed on vm and sv, so recomposition reuses one handler and builds a new one only when
        // either changes.
        val onClick = remember(vm, sv) {
            VehicleReminderEditAction(vm, sv)
        }
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
        ) {
            VehicleDetailReminderCardContent(sv, vm, v)
        }
    }
}
