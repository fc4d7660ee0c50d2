package za.co.galbetro.pantry.ui.modules

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import za.co.galbetro.pantry.data.model.FuelDto

/**
 * Draws the item at index as a full-width Card; every element of items must be a FuelDto.
 */
class VehicleDetailItemsFuelBody12(
    private val items: List<*>,
): Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        var dirty = changed
        run {
            // The caller gave no scope state, so ask the composer: record 4 if changed, 2 if same.
            if ((changed and 0b0110) == 0) {
                dirty = dirty or if (composer.changed(scope)) 4 else 2
            }
            // Same for index in bits 4 and 5: 32 if changed, 16 if same.
            if ((changed and 0b110000) == 0) {
                dirty = dirty or if (composer.changed(index)) 32 else 16
            }
            // Skip when neither scope nor index changed.
            if ((dirty and 0b10010011) == 0b10010010 && composer.skipping) {
                composer.skipToGroupEnd()
                return
            }
            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)",
                )
            }
            run {
                // A non-FuelDto element throws ClassCastException.
                val dto = items.get(index) as FuelDto
                composer.startReplaceGroup(-2094173400)
                sourceInformation(composer, "C*190@11369L1130,190@11339L1160:VehicleScreens.kt#e60ni3")
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    content = rememberComposableLambda(
                        200939909,
                        true,
                        VehicleDetailFuelCardContent(dto),
                        composer,
                        54,
                    ) as Function3<ColumnScope, Composer, Int, Unit>,
                    composer = composer,
                    changed = 196614,
                    default = 30,
                )
                composer.endReplaceGroup()
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
