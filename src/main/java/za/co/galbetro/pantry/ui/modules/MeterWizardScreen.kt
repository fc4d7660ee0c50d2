package za.co.galbetro.pantry.ui.modules

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import za.co.galbetro.pantry.ui.ChoiceChips
import za.co.galbetro.pantry.ui.Emo
import za.co.galbetro.pantry.ui.MessageEffect
import za.co.galbetro.pantry.ui.NumberField
import za.co.galbetro.pantry.ui.SubScaffold
import za.co.galbetro.pantry.ui.TextFieldRow
import za.co.galbetro.pantry.ui.rememberPhotoCapture

private val utilities = listOf(
    UtilityChoice("electricity", Emo.utility("electricity"), "Electricity", listOf("kWh")),
    UtilityChoice("water", Emo.utility("water"), "Water", listOf("kL", "L")),
    UtilityChoice("gas", Emo.utility("gas"), "Gas", listOf("kg", "m³")),
)

/**
 * The meter setup wizard: 0 utility and mode, 1 name, unit and number, 2 price and reminder, 3 first
 * reading and photo, 4 done. Editing saves from step 2 and offers to delete the meter.
 */
@Composable
fun MeterWizardScreen(vm: MetersViewModel, snackbar: SnackbarHostState, onBack: () -> Unit, onSaved: (String) -> Unit) {
    val state by vm.state.collectAsStateWithLifecycle()
    val loading by vm.loading.collectAsStateWithLifecycle()
    val message by vm.message.collectAsStateWithLifecycle()
    MessageEffect(message, snackbar, vm::clearMessage)
    val w = state.wizard ?: return
    val back = { vm.wizardBack(); if (vm.state.value.wizard == null) onBack() }
    BackHandler(onBack = back)
    val photo = rememberPhotoCapture { file -> vm.state.value.wizard?.let { vm.updateWizard(it.copy(photoPath = file.absolutePath)) } }
    val confirmDelete = remember { mutableStateOf(false) }
    val choice = utilities.firstOrNull { it.key == w.utility } ?: utilities[0]
    SubScaffold(if (w.editId != null) "Edit meter" else "New meter", snackbar, back, emoji = choice.emoji) {
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("Step ${minOf(w.step, 3) + 1} of ${if (w.editId != null) 3 else 4}", style = MaterialTheme.typography.labelMedium)
            when (w.step) {
                0 -> {
                    Text("What does this meter measure?", fontWeight = FontWeight.Bold)
                    ChoiceChips(utilities.map { it.key to "${it.emoji} ${it.label}" }, w.utility) { key ->
                        val u = utilities.first { it.key == key }
                        vm.updateWizard(w.copy(utility = key, name = u.label, unit = u.units[0]))
                    }
                    Text("How do you pay?", fontWeight = FontWeight.Bold)
                    ChoiceChips(listOf("conventional" to "Monthly bill", "prepaid" to "Prepaid"), w.mode) { vm.updateWizard(w.copy(mode = it)) }
                }
                1 -> {
                    TextFieldRow("Name", w.name) { vm.updateWizard(w.copy(name = it)) }
                    ChoiceChips(choice.units.map { it to it }, w.unit) { vm.updateWizard(w.copy(unit = it)) }
                    TextFieldRow("Unit", w.unit) { vm.updateWizard(w.copy(unit = it)) }
                    TextFieldRow("Meter number (optional)", w.number) { vm.updateWizard(w.copy(number = it)) }
                }
                2 -> {
                    if (w.mode == "conventional") NumberField("Price per ${w.unit} (R, optional)", w.price, { vm.updateWizard(w.copy(price = it)) }, Modifier.fillMaxWidth())
                    else Text("The price per ${w.unit} comes from what you pay for prepaid units.")
                    Text("Remind me to read the meter", fontWeight = FontWeight.Bold)
                    ChoiceChips(listOf("" to "Never", "7" to "Weekly", "30" to "Monthly"), w.reminderDays?.toString() ?: "") {
                        vm.updateWizard(w.copy(reminderDays = it.toIntOrNull()))
                    }
                    if (w.editId != null) TextButton({ confirmDelete.value = true }, content = deleteMeterActionLabel)
                }
                3 -> {
                    NumberField(if (w.mode == "prepaid") "Balance on the meter now (${w.unit}, optional)" else "First reading (${w.unit}, optional)", w.first, { vm.updateWizard(w.copy(first = it)) }, Modifier.fillMaxWidth())
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedButton(photo) { Text(if (w.photoPath == null) "Photo of the display" else "Retake photo") }
                        if (w.photoPath != null) Text("Photo added ✓", style = MaterialTheme.typography.bodySmall)
                    }
                }
                else -> {
                    Text("✅ ${w.name} is set up.", fontWeight = FontWeight.Bold)
                    Button({ w.savedId?.let(onSaved); vm.closeWizard() }, Modifier.fillMaxWidth()) { Text("Open the meter") }
                }
            }
            if (w.step < 4) Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(back, Modifier.weight(1f)) { Text(if (w.step == 0) "Cancel" else "Back") }
                val last = w.step == 3 || (w.step == 2 && w.editId != null)
                Button(vm::wizardNext, Modifier.weight(1f), enabled = !loading) { Text(if (last) "Save" else "Next") }
            }
        }
    }
    if (confirmDelete.value) AlertDialog(
        onDismissRequest = { confirmDelete.value = false },
        title = { Text("Delete ${w.name}?") },
        text = deleteMeterWarningText,
        confirmButton = { TextButton({ confirmDelete.value = false; vm.deleteMeter(onBack) }, content = deleteMeterButtonLabel) },
        dismissButton = { TextButton({ confirmDelete.value = false }, content = keepMeterButtonLabel) },
    )
}
