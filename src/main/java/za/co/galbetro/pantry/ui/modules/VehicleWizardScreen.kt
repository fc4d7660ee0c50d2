/*
 * Draws the vehicle wizard entirely from the view model's wizard state. Each field writes a
 * changed copy of that state back through updateWizard, and Back, Next and the system back gesture
 * go to wizardBack and wizardNext, so the screen itself never changes the step or saves. Once the
 * state carries a saved id, the form gives way to a done panel, and a null wizard leaves the page.
 * The view model's messages surface in the snackbar, and deleting a vehicle being edited waits for
 * a confirm dialog kept in local state.
 */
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
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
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

/**
 * Add a vehicle in steps: 0 kind and name, 1 details and fuel, 2 reminders from the templates,
 * 3 when each was last done, 4 check and save, then done (photo, open it, add another). An edit
 * has steps 0 and 1 only, and can delete the vehicle. [onSaved] gets the new id and the form to
 * open on it ("fuel" or null).
 */
@Composable
fun VehicleWizardScreen(vm: VehiclesViewModel, snackbar: SnackbarHostState, onBack: () -> Unit, onSaved: (String, String?) -> Unit) {
    // Collected with the lifecycle, so these flows are only read while the screen is at least
    // started.
    val s by vm.state.collectAsStateWithLifecycle()
    val loading by vm.loading.collectAsStateWithLifecycle()
    val message by vm.message.collectAsStateWithLifecycle()
    // Hands the current message and clearMessage to MessageEffect, which ties them to the
    // snackbar.
    MessageEffect(message, snackbar, vm::clearMessage)
    val w = s.wizard
    // Closed from its first step: leave the page.
    if (w == null) {
        // onBack runs from an effect rather than during composition; the Unit key keeps it to one
        // run while this branch stays shown.
        LaunchedEffect(Unit) { onBack() }
        // Returning here skips everything below, all of which needs a non-null wizard.
        return
    }
    // The same handler goes to the top bar below, so every way back ends in wizardBack.
    BackHandler(onBack = vm::wizardBack)
    val savedId = w.savedId
    // The callback uploads the captured file for savedId and does nothing while savedId is null;
    // the photo button only appears once it is set.
    val photo = rememberPhotoCapture { file -> savedId?.let { vm.uploadPhotoFor(it, file) } }
    var confirmDelete by remember { mutableStateOf(false) }
    // Null when no kind's key equals w.kind; the top bar then falls back to Emo.VEHICLES and the
    // summary shows no emoji.
    val kind = s.kinds.firstOrNull { it.key == w.kind }
    // Checked in order, so a saved id wins over an edit id.
    val title = when {
        savedId != null -> "Saved"
        w.editId != null -> "Edit ${w.name}"
        else -> "Add a vehicle"
    }
    SubScaffold(title, snackbar, vm::wizardBack, kind?.emoji ?: Emo.VEHICLES) {
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The done panel replaces the step form and its buttons by returning early from the
            // Column.
            if (savedId != null) {
                Text("🎉 ${w.name} is saved.", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                OutlinedButton(photo, Modifier.fillMaxWidth()) { Text("📷 Add a photo") }
                // Each done action closes the wizard before handing savedId to onSaved; null as
                // the second value means open the vehicle with no form.
                Button({ vm.closeWizard(); onSaved(savedId, null) }, Modifier.fillMaxWidth()) { Text("Open ${w.name}") }
                // Also asks the view model to open with "fuel", and passes "fuel" as the form to
                // onSaved.
                OutlinedButton({ vm.closeWizard(); vm.openWith("fuel"); onSaved(savedId, "fuel") }, Modifier.fillMaxWidth()) {
                    Text("${Emo.FUEL} Log the first fill-up")
                }
                TextButton(vm::startWizard, Modifier.fillMaxWidth(), content = vehicleWizardAddAnotherButton)
                return@Column
            }
            // Counts from one for display: step 0 reads "Step 1 of 5" when adding and "Step 1 of
            // 2" when editing.
            Text("Step ${w.step + 1} of ${if (w.editId != null) 2 else 5}", style = MaterialTheme.typography.labelMedium)
            when (w.step) {
                0 -> {
                    Text("What is it?", style = MaterialTheme.typography.titleMedium)
                    // The label falls back to the key, and trim drops the leading space when there
                    // is no emoji: emoji null and label "Car" gives "Car".
                    ChoiceChips(s.kinds.map { it.key to "${it.emoji.orEmpty()} ${it.label ?: it.key}".trim() }, w.kind) { vm.updateWizard(w.copy(kind = it)) }
                    TextFieldRow("Name, e.g. Mom's Polo", w.name) { vm.updateWizard(w.copy(name = it)) }
                }
                1 -> {
                    TextFieldRow("Make", w.make) { vm.updateWizard(w.copy(make = it)) }
                    TextFieldRow("Model", w.model) { vm.updateWizard(w.copy(model = it)) }
                    NumberField("Year", w.year, { vm.updateWizard(w.copy(year = it)) })
                    TextFieldRow("Registration", w.registration) { vm.updateWizard(w.copy(registration = it)) }
                    Text("Fuel", style = MaterialTheme.typography.labelLarge)
                    ChoiceChips(s.fuelTypes.map { it.key to (it.label ?: it.key) }, w.fuelType) { vm.updateWizard(w.copy(fuelType = it)) }
                    NumberField("Odometer now (km)", w.odometer, { vm.updateWizard(w.copy(odometer = it)) })
                    NumberField("Tank size (litres)", w.tank, { vm.updateWizard(w.copy(tank = it)) })
                }
                2 -> {
                    Text("Which reminders?", style = MaterialTheme.typography.titleMedium)
                    // set copies the reminders list, replaces only index i and stores a new wizard
                    // copy, so the state's list is never changed in place.
                    w.reminders.forEachIndexed { i, p ->
                        val set = { q: ReminderPick -> vm.updateWizard(w.copy(reminders = w.reminders.toMutableList().also { it[i] = q })) }
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(p.on, { set(p.copy(on = it)) })
                            Text("${Emo.SERVICE} ${p.name}", fontWeight = FontWeight.Bold)
                        }
                        // The km and months fields appear only for ticked reminders.
                        if (p.on) Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            NumberField("${p.name}: every km", p.km, { set(p.copy(km = it)) }, Modifier.weight(1f))
                            NumberField("${p.name}: every months", p.months, { set(p.copy(months = it)) }, Modifier.weight(1f))
                        }
                    }
                }
                3 -> {
                    Text("When was each last done?", style = MaterialTheme.typography.titleMedium)
                    w.reminders.forEachIndexed { i, p ->
                        if (!p.on) return@forEachIndexed
                        val set = { q: ReminderPick -> vm.updateWizard(w.copy(reminders = w.reminders.toMutableList().also { it[i] = q })) }
                        Text("${Emo.SERVICE} ${p.name}", fontWeight = FontWeight.Bold)
                        NumberField("${p.name}: last done at km", p.lastKm, { set(p.copy(lastKm = it)) }, Modifier.fillMaxWidth())
                        // The date is stored as the typed text; nothing here checks its format.
                        TextFieldRow("${p.name}: last done on", p.lastDate) { set(p.copy(lastDate = it)) }
                    }
                }
                else -> {
                    // Any step past 3 lands here as the summary before saving.
                    Text("Ready to save", style = MaterialTheme.typography.titleMedium)
                    Text("${kind?.emoji.orEmpty()} ${w.name}".trim(), fontWeight = FontWeight.Bold)
                    // Blank parts are dropped so no extra spaces appear: year "2015", blank make,
                    // model "Polo" and blank registration give "2015 Polo".
                    Text(listOf(w.year, w.make, w.model, w.registration).filter { it.isNotBlank() }.joinToString(" "))
                    // The fuel label is empty when no fuel type matches w.fuelType or the match
                    // has no label.
                    Text("${w.odometer} km · ${s.fuelTypes.firstOrNull { it.key == w.fuelType }?.label.orEmpty()}")
                    w.reminders.filter { it.on }.forEach { Text("${Emo.SERVICE} ${it.name}") }
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(vm::wizardBack, Modifier.weight(1f)) { Text("Back") }
                // Only the text changes to Save on step 4 of an add or step 1 of an edit; the
                // button calls wizardNext either way and is disabled while loading.
                val last = w.step == 4 || (w.editId != null && w.step == 1)
                Button(vm::wizardNext, Modifier.weight(1f), enabled = !loading) { Text(if (last) "Save" else "Next") }
            }
            // Only an edit offers delete, and the tap only opens the dialog below.
            if (w.editId != null) TextButton({ confirmDelete = true }, Modifier.fillMaxWidth(), content = deleteVehicleActionLabel)
        }
    }
    // The dialog sits outside SubScaffold and shows while confirmDelete is true; both buttons
    // clear the flag first, and confirm hands onBack to deleteVehicle.
    if (confirmDelete) AlertDialog(
        onDismissRequest = { confirmDelete = false },
        title = { Text("Delete ${w.name}?") },
        text = deleteVehicleWarningText,
        confirmButton = { TextButton({ confirmDelete = false; vm.deleteVehicle(onBack) }, content = deleteVehicleButtonLabel) },
        dismissButton = { TextButton({ confirmDelete = false }, content = keepVehicleButtonLabel) },
    )
}
