package za.co.galbetro.pantry.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import za.co.galbetro.pantry.data.model.MeterDayDto
import za.co.galbetro.pantry.ui.scan.ScanMode

/**
 * The opt-in is required because PullToRefreshBox is an experimental Material 3 API.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DashboardScreen(
    vm: MyViewModel,
    onScanMode: (ScanMode) -> Unit,
    onManualEntry: () -> Unit,
    onVehicle: (String) -> Unit,
    onMeter: (MeterDayDto) -> Unit,
) {
    PullToRefreshBox(isRefreshing = vm.refreshing, onRefresh = { vm.refresh() }, modifier = Modifier.fillMaxSize()) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            contentPadding = PaddingValues(bottom = 24.dp),
        ) {
            item { Text("🛒 Shopping", fontWeight = FontWeight.Bold) }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    Button(
                        onClick = { onScanMode(ScanMode.Purchase) },
                        modifier = Modifier.weight(1f).height(52.dp),
                    ) { androidx.compose.material3.Icon(Icons.Filled.CameraAlt, null); Spacer(Modifier.width(6.dp)); Text("Scan a purchase") }
                    androidx.compose.material3.FilledTonalButton(
                        onClick = { onScanMode(ScanMode.Consume) },
                        modifier = Modifier.weight(1f).height(52.dp),
                    ) { Text("✔ Crossed off my list"); Spacer(Modifier.width(6.dp)); Text("I used something") }
                }
            }

            // If the dashboard has not loaded yet, this shows 0 products and rand(0).
            item { Text("💰 ${vm.dashboard?.inStock ?: 0} products at home · worth about ${rand(vm.dashboard?.valueCents ?: 0L)}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall) }

            // The tile is left out entirely while no services are due, so an empty list shows
            // nothing rather than an empty tile.
            if (vm.serviceDue.isNotEmpty()) item {
                InfoTile("🔧", "Vehicle services due") {
                    vm.serviceDue.forEach { d ->
                        val rem = d.remaining?.ifBlank { null }
                        // A blank remaining value was turned into null above, so listOfNotNull
                        // drops it together with its separator. Status "due" is drawn red and any
                        // other status amber. onClick stays null when the entry has no vehicleId.
                        TileLine(
                            text = listOfNotNull(d.vehicle, d.item, rem).joinToString(" · "),
                            color = Color(if (d.status == "due") 0xFFC0392B else 0xFFE6A23C),
                            onClick = d.vehicleId?.let { id -> { onVehicle(id) } },
                        )
                    }
                }
            }
            if (vm.meterInsights.isNotEmpty()) item {
                InfoTile("⚡", "Consumption per day") {
                    // Without an average, the line reads "not enough readings yet", and cost and
                    // days left are added only when present.
                    vm.meterInsights.forEach { m ->
                        val parts = mutableListOf(
                            m.avgPerDay?.let { "${fmt1(it)} ${m.unit.orEmpty()}/day".trim() } ?: "not enough readings yet",
                        )
                        m.costPerDayCents?.let { parts.add("~${rand(it)}/day") }
                        m.daysLeft?.let { parts.add("$it days left") }
                        // With no name and no values, this reads "Meter · not enough readings
                        // yet".
                        TileLine(
                            text = "${m.name ?: "Meter"} · ${parts.joinToString(" · ")}",
                            color = null,
                            onClick = { onMeter(m) },
                        )
                    }
                }
            }

        }
    }
}
