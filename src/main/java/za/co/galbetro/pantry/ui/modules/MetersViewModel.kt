/*
 * Holds all utility-meter screen state in one flow and moves it through list and detail loading, a
 * stepped setup or edit wizard, deletion, and an entry sheet for readings or purchases. Server
 * work runs inside call, and user messages go through say. Step 1 of the wizard checks name and
 * unit. Step 2 checks the price and saves edits at once. Step 3 creates a new meter with an
 * optional first reading, and step 4 shows the saved result. Entry saves go through onlineOrQueue,
 * and a photo uploads only after an online save returns an entry id.
 */
package za.co.galbetro.pantry.ui.modules

import android.app.Application
import java.io.File
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import za.co.galbetro.pantry.ui.BaseViewModel
import za.co.galbetro.pantry.ui.parseRandToCents
import za.co.galbetro.pantry.ui.photoPart

/**
 * Utility meters: the list, one meter's detail, the setup wizard and the
 * entry sheet. Entry saves go online or are queued for later.
 */
class MetersViewModel(application: Application) : BaseViewModel(application) {
    /**
     * Every update copies the current state, so list, detail, wizard and draft survive changes to
     * each other.
     */
    private val _state = MutableStateFlow(MetersState())
    val state: StateFlow<MetersState> = _state.asStateFlow()

    fun loadList() = call {
        // A null data list becomes empty, and loaded turns true only after a fetch that does not
        // throw.
        _state.update { it.copy(list = api.meters().data.orEmpty(), loaded = true) }
    }

    /** Loads one meter's detail. */
    fun open(id: String) = call {
        _state.update { it.copy(detail = api.meter(id)) }
    }

    fun startWizard() = _state.update { it.copy(wizard = MeterWizard()) }

    /**
     * Does nothing unless a meter detail is loaded. A missing utility or mode falls back to
     * electricity and conventional.
     */
    fun startEdit() {
        val meter = _state.value.detail?.meter ?: return
        _state.update {
            it.copy(
                wizard = MeterWizard(
                    editId = meter.id,
                    utility = meter.utility ?: "electricity",
                    mode = meter.mode ?: "conventional",
                    name = meter.name.orEmpty(),
                    unit = meter.unit.orEmpty(),
                    number = meter.meterNumber.orEmpty(),
                    price = meter.unitPriceCents?.let {
                        // Turns stored cents into a two-decimal string, for example 245 to "2.45".
                        // Locale.US keeps a dot separator whatever the device locale is.
                        String.format(Locale.US, "%.2f", it / 100.0)
                    }.orEmpty(),
                    reminderDays = meter.reminderDays,
                ),
            )
        }
    }

    fun updateWizard(w: MeterWizard) = _state.update { it.copy(wizard = w) }

    fun closeWizard() = _state.update { it.copy(wizard = null) }

    /**
     * A blank price passes step 2. An edit saves from step 2, so it never reaches the
     * first-reading step. Steps other than 1 to 3 just advance by one.
     */
    fun wizardNext() {
        val w = _state.value.wizard ?: return
        when (w.step) {
            1 -> {
                if (w.name.isBlank()) return say("Give the meter a name, e.g. Electricity.")
                if (w.unit.isBlank()) return say("Choose the unit, e.g. kWh.")
            }
            2 -> {
                if (w.price.isNotBlank() && parseRandToCents(w.price) == null) {
                    return say("Check the price per ${w.unit}.")
                }
                if (w.editId != null) return saveWizard()
            }
            3 -> return saveWizard()
        }
        _state.update { it.copy(wizard = w.copy(step = w.step + 1)) }
    }

    fun wizardBack() {
        val w = _state.value.wizard ?: return
        // After a save (savedId set), back closes the wizard instead of returning to a finished
        // form.
        if (w.step == 0 || w.savedId != null) closeWizard()
        else _state.update { it.copy(wizard = w.copy(step = w.step - 1)) }
    }

    private fun saveWizard() {
        val w = _state.value.wizard ?: return
        // A comma is read as a decimal point, so "12,5" gives 12.5. Only new meters reject
        // unparseable text; edits ignore this field.
        val first = w.first.replace(',', '.').toDoubleOrNull()
        if (w.editId == null && w.first.isNotBlank() && first == null) {
            return say("Check the number you typed.")
        }
        // A blank meter number is sent as null. Prepaid meters send no unit price.
        val body = mapOf<String, Any?>(
            "name" to w.name.trim(),
            "utility" to w.utility,
            "mode" to w.mode,
            "unit" to w.unit.trim(),
            "meter_number" to w.number.trim().ifBlank { null },
            "reminder_days" to w.reminderDays,
            "unit_price_cents" to
                if (w.mode == "conventional") parseRandToCents(w.price) else null,
        )
        call {
            if (w.editId != null) {
                val res = api.updateMeter(w.editId, body)
                say(res.message ?: "Saved.")
                // Refetches detail so the screen shows the server's copy, and closes the wizard.
                _state.update { it.copy(wizard = null, detail = api.meter(w.editId)) }
            } else {
                // With no meter in the response, the block stops early: no step 4 and no list
                // refresh.
                val created = api.createMeter(body).meter ?: return@call
                // The first reading is posted as an entry; a failed photo
                // upload does not fail the save.
                if (first != null) {
                    val entry = api.addMeterEntry(
                        created.id,
                        mapOf(
                            "type" to "reading",
                            "value" to first,
                            "op_uuid" to UUID.randomUUID().toString(),
                            "recorded_at" to LocalDateTime.now()
                                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")),
                        ),
                    ).entry
                    val photo = w.photoPath?.let { File(it) }
                    if (photo != null && entry != null) {
                        // A failed photo upload is swallowed, and the local file is deleted either
                        // way.
                        runCatching { api.meterEntryPhoto(entry.id, photoPart(photo)) }
                        photo.delete()
                    }
                }
                // Step 4 with savedId shows the result; back from here closes the wizard.
                _state.update { it.copy(wizard = w.copy(savedId = created.id, step = 4)) }
            }
            // Both edit and create paths refresh the list.
            _state.update { it.copy(list = api.meters().data.orEmpty(), loaded = true) }
        }
    }

    /**
     * Needs a loaded detail. onDeleted runs last, so an error thrown earlier in the block skips
     * it.
     */
    fun deleteMeter(onDeleted: () -> Unit) {
        val id = _state.value.detail?.meter?.id ?: return
        call {
            val res = api.deleteMeter(id)
            say(res.message ?: "Deleted.")
            _state.update {
                it.copy(list = api.meters().data.orEmpty(), detail = null, wizard = null)
            }
            onDeleted()
        }
    }

    // ---- Entry sheet ----

    fun startEntry() {
        // Prepaid meters open the sheet as a purchase, the others as a reading.
        val prepaid = _state.value.detail?.meter?.mode == "prepaid"
        _state.update {
            it.copy(draft = MeterDraft(type = if (prepaid) "purchase" else "reading"))
        }
    }

    fun updateDraft(d: MeterDraft) = _state.update { it.copy(draft = d) }

    fun closeDraft() = _state.update { it.copy(draft = null) }

    fun save() {
        val meter = _state.value.detail?.meter ?: return
        val d = _state.value.draft ?: return
        // A comma is accepted here too. For non-purchase types the amount is ignored and sent as
        // null.
        val value = d.value.replace(',', '.').toDoubleOrNull() ?: return say("Enter the number.")
        val cents = parseRandToCents(d.amount)
        if (d.type == "purchase" && cents == null) return say("Enter what you paid.")
        val payload = mapOf<String, Any?>(
            "type" to d.type,
            "recorded_at" to LocalDateTime.now()
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")),
            "value" to value,
            "amount_cents" to if (d.type == "purchase") cents else null,
            "token" to d.token.trim().ifBlank { null },
            "note" to d.note.trim().ifBlank { null },
            // One op_uuid, sent online and kept in the queued payload, so the server can deduplicate.
            "op_uuid" to UUID.randomUUID().toString(),
        )
        call {
            // Only the online block sets this, so it stays null when the entry is queued.
            var entryId: String? = null
            // Returns whether the online block ran. The queued copy adds meter_id, which the
            // online call passes separately. The third argument is a readable label such as
            // "Kitchen: 123.4 kWh".
            val online = onlineOrQueue(
                "meter_entry.add",
                payload + ("meter_id" to meter.id),
                "${meter.name}: ${d.value} ${meter.unit}",
            ) {
                val res = api.addMeterEntry(meter.id, payload)
                entryId = res.entry?.id
                say(res.message ?: "Saved.")
            }
            // The queue can't upload files; say so instead of dropping silently.
            if (!online && d.photoPath != null) {
                say("Saved offline without the photo - add photos when you're online.")
            }
            closeDraft()
            // The photo upload and refetch run outside the block, so a late network error can't
            // queue the entry again.
            val photo = d.photoPath?.let { File(it) }
            // Copied to a val so the smart-cast null check holds for the captured var.
            val id = entryId
            if (photo != null && id != null) {
                // An exception here ends the block before the delete and the refetch.
                api.meterEntryPhoto(id, photoPart(photo))
                photo.delete()
            }
            // A queued entry is not on the server yet, so the refetch runs only online.
            if (online) _state.update { it.copy(detail = api.meter(meter.id)) }
        }
    }

    fun uploadMeterPhoto(file: File) {
        val id = _state.value.detail?.meter?.id ?: return
        call {
            // The photo attaches to the meter itself, not an entry. The file is deleted and the
            // detail refetched only after the upload returns.
            api.meterPhoto(id, photoPart(file))
            file.delete()
            say("Photo saved.")
            _state.update { it.copy(detail = api.meter(id)) }
        }
    }
}
