package za.co.galbetro.pantry.ui.modules

import android.app.Application
import java.io.File
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import za.co.galbetro.pantry.data.model.FuelTypeDto
import za.co.galbetro.pantry.data.model.ReminderTemplateDto
import za.co.galbetro.pantry.data.model.ServiceItemDto
import za.co.galbetro.pantry.ui.BaseViewModel
import za.co.galbetro.pantry.ui.parseRandToCents
import za.co.galbetro.pantry.ui.photoPart

/**
 * Vehicles: the list, the add/edit wizard, service reminders and fuel / trip / event logging.
 */
class VehiclesViewModel(application: Application) : BaseViewModel(application) {

    internal val _state = MutableStateFlow(VehiclesState())
    val state: StateFlow<VehiclesState> = _state.asStateFlow()

    fun loadList() = call {
        val r = api.vehicles()
        _state.update {
            // Only an unset fuel type is replaced, so a choice the user already made is kept.
            var w = it.wizard
            // A new wizard opened before the load finished: default fuel type + reminder picks from the templates.
            if (w != null && w.editId == null && w.reminders.isEmpty()) {
                w = w.copy(
                    fuelType = w.fuelType ?: defaultFuelType(r.fuelTypes ?: emptyList()),
                    reminders = picksFrom(r.reminderTemplates ?: emptyList()),
                )
            }
            it.copy(
                list = r.data ?: emptyList(),
                fuelTypes = r.fuelTypes ?: emptyList(),
                kinds = r.kinds ?: emptyList(),
                templates = r.reminderTemplates ?: emptyList(),
                canManage = r.canManage == true,
                wizard = w,
                loaded = true,
            )
        }
    }

    fun open(id: String) = call {
        val detail = api.vehicle(id)
        _state.update { it.copy(detail = detail) }
        // A pending action opens the matching form straight away.
        when (_state.value.pendingAction) {
            "fuel" -> startFuel()
            "trip" -> startTrip()
        }
        _state.update { it.copy(pendingAction = null) }
    }

    /** Remember [action] so the next [open] starts its form. */
    fun openWith(action: String?) = _state.update { it.copy(pendingAction = action) }

    fun startWizard() {
        // Templates and kinds come with the list load — fetch them if they are missing.
        if (_state.value.templates.isEmpty() || _state.value.kinds.isEmpty()) loadList()
        // The templates can still be missing here while loadList is in flight. loadList fills in
        // the picks when its load lands, because this wizard is new and its picks are empty.
        val s = _state.value
        _state.update { it.copy(wizard = VehicleWizard(
            fuelType = defaultFuelType(s.fuelTypes),
            reminders = picksFrom(s.templates),
        )) }
    }

    /** The one default fuel type rule, for a new wizard whether or not the list had loaded: petrol95, else the first. */
    private fun defaultFuelType(types: List<FuelTypeDto>) =
        types.firstOrNull { f -> f.key == "petrol95" }?.key
            ?: types.firstOrNull()?.key

    /** One reminder pick per template, ticked when the template is on by default. */
    private fun picksFrom(t: List<ReminderTemplateDto>) = t.map { tp ->
        ReminderPick(
            name = tp.name,
            on = tp.defaultOn == true,
            km = tp.intervalKm?.toString() ?: "",
            months = tp.intervalMonths?.toString() ?: "",
        )
    }

    fun startEdit() {
        // Editing needs the vehicle's detail to be loaded. Without it this returns and no wizard
        // opens.
        val v = _state.value.detail?.vehicle ?: return
        if (_state.value.kinds.isEmpty()) loadList()
        _state.update { it.copy(wizard = VehicleWizard(
            editId = v.id,
            kind = v.kind ?: "car",
            name = v.name ?: "",
            make = v.make ?: "",
            model = v.model ?: "",
            year = v.year?.toString() ?: "",
            registration = v.registration ?: "",
            fuelType = v.fuelType,
            odometer = v.odometerKm?.toString() ?: "",
            tank = v.tankLitres?.let { d -> if (d % 1.0 == 0.0) d.toLong().toString() else d.toString() } ?: "",
        )) }
    }

    fun updateWizard(w: VehicleWizard) = _state.update { it.copy(wizard = w) }
    fun closeWizard() = _state.update { it.copy(wizard = null) }

    fun wizardNext() {
        val w = _state.value.wizard ?: return
        when (w.step) {
            0 -> if (w.name.isBlank()) { say("Give it a name, e.g. \"Mom's Polo\"."); return }
            1 -> {
                if (w.odometer.toLongOrNull() == null) { say("Enter the odometer reading (km) as it is now."); return }
                if (w.fuelType == null) { say("Choose the fuel type."); return }
                val y = w.year.ifBlank { null }
                if (y != null) {
                    val now = java.time.LocalDate.now().year
                    // A non-numeric year gives null, which is never in the range, so it is
                    // rejected. Valid years run from 1950 to next year. A blank year skips the
                    // check.
                    if (y.toIntOrNull() !in 1950..(now + 1)) { say("Check the year."); return }
                }
                // An edit has no reminder steps — save here.
                if (w.editId != null) { saveWizard(); return }
            }
            2 -> {
                // Blank last-done fields default to the current odometer (when the reminder has a
                // km interval) and today.
                val autofilled = w.reminders.map { p ->
                    p.copy(
                        lastKm = p.lastKm.ifBlank { if (p.km.isBlank()) "" else w.odometer },
                        lastDate = p.lastDate.ifBlank { java.time.LocalDate.now().toString() },
                    )
                }
                // This jumps straight to step 3 and returns, so the shared step + 1 at the end is
                // never reached from here.
                _state.update { it.copy(wizard = w.copy(step = 3, reminders = autofilled)) }
                return
            }
            3 -> {
                // A ticked reminder's last-done km can't be more than the current odometer.
                val odo = w.odometer.toLongOrNull() ?: 0
                val bad = w.reminders.firstOrNull { p ->
                    p.on && p.lastKm.isNotBlank() && (p.lastKm.toLongOrNull() ?: Long.MAX_VALUE) > odo
                }
                if (bad != null) {
                    say("\"${bad.name}\": last done can't be more km than the odometer now."); return
                }
            }
            4 -> { saveWizard(); return }
        }
        // Only steps 0, 1 and 3 reach this point. Step 1 on an edit, step 2 and step 4 have
        // already returned.
        _state.update { it.copy(wizard = w.copy(step = w.step + 1)) }
    }

    fun wizardBack() {
        val w = _state.value.wizard ?: return
        // On the first step, or once saved, there's nothing to go back to.
        if (w.step == 0 || w.savedId != null) closeWizard()
        else _state.update { it.copy(wizard = w.copy(step = w.step - 1)) }
    }

    private fun saveWizard() {
        val w = _state.value.wizard ?: return
        val body: Map<String, Any?> = buildMap {
            put("name", w.name.trim())
            put("kind", w.kind)
            put("make", w.make.trim().ifBlank { null })
            put("model", w.model.trim().ifBlank { null })
            put("year", w.year.toIntOrNull())
            // Registrations are sent trimmed and in upper case, and a blank one is sent as null.
            put("registration", w.registration.trim().uppercase().ifBlank { null })
            put("fuel_type", w.fuelType)
            put("odometer_km", w.odometer.toLongOrNull())
            // Accept a decimal comma as well as a point.
            put("tank_litres", w.tank.replace(',', '.').toDoubleOrNull())
            // Reminders only on the create path.
            if (w.editId == null) {
                // A ticked reminder with neither interval parsable is dropped silently, so the
                // server never gets a reminder without an interval.
                put("reminders", w.reminders.filter { p ->
                    p.on && (p.km.toLongOrNull() != null || p.months.toIntOrNull() != null)
                }.map { p ->
                    mapOf(
                        "name" to p.name,
                        "interval_km" to p.km.toLongOrNull(),
                        "interval_months" to p.months.toIntOrNull(),
                        "last_done_km" to p.lastKm.toLongOrNull(),
                        "last_done_date" to p.lastDate.takeIf { d -> runCatching { java.time.LocalDate.parse(d) }.isSuccess },
                    )
                })
            }
        }
        call {
            // The body was built from the wizard as it was when the save began. Edits made while
            // the request runs are not sent.
            // A new vehicle keeps the wizard open on its savedId; an edit closes it.
            saveWizard(this@VehiclesViewModel, w, body)
        }
    }

    /** Delete the open vehicle, then refresh the list. */
    fun deleteVehicle(onDeleted: () -> Unit) {
        val id = currentId() ?: return
        call {
            val r = api.deleteVehicle(id)
            say(r.message ?: "Deleted.")
            _state.update { it.copy(wizard = null, detail = null) }
            loadList()
            // onDeleted runs after the state is cleared, so the caller leaves a screen that no
            // longer has a vehicle.
            onDeleted()
        }
    }

    /** Upload a photo for vehicle [id] from [file] (deleted after). */
    fun uploadPhotoFor(id: String, file: File) = call {
        api.vehiclePhoto(id, photoPart(file))
        // The file is deleted only after the upload call returns. If the upload throws, the file
        // is kept.
        file.delete()
        say("Photo saved.")
        loadList() // refresh so the new picture shows
    }

    /** Open the item editor — blank for a new item, or filled in from [item]. */
    fun startItem(item: ServiceItemDto? = null) {
        val v = _state.value.detail?.vehicle
        _state.update { it.copy(item = if (item == null) {
            // New item: last done defaults to the car's current odometer and today.
            ItemDraft(lastKm = v?.odometerKm?.toString() ?: "", lastDate = java.time.LocalDate.now().toString())
        } else ItemDraft(
            id = item.id,
            name = item.name ?: "",
            km = item.intervalKm?.toString() ?: "",
            months = item.intervalMonths?.toString() ?: "",
            lastKm = item.lastDoneKm?.toString() ?: "",
            lastDate = item.lastDoneDate ?: "",
            warningPct = (item.warningPct ?: 10).toString(),
        )) }
    }

    fun updateItem(d: ItemDraft) = _state.update { it.copy(item = d) }
    fun closeItem() = _state.update { it.copy(item = null) }

    fun saveItem() {
        val vid = currentId() ?: return
        val d = _state.value.item ?: return
        if (d.name.isBlank()) { say("Give the reminder a name, e.g. Service."); return }
        val km = d.km.toLongOrNull()
        val months = d.months.toIntOrNull()
        // At least one interval is required.
        if (km == null && months == null) { say("Fill in every how many km, or every how many months (or both)."); return }
        val body = mapOf<String, Any?>(
            "name" to d.name.trim(),
            "interval_km" to km,
            "interval_months" to months,
            "warning_pct" to (d.warningPct.toIntOrNull() ?: 10),
            "last_done_km" to d.lastKm.toLongOrNull(),
            "last_done_date" to d.lastDate.takeIf { s -> runCatching { java.time.LocalDate.parse(s) }.isSuccess },
        )
        call {
            val r = if (d.id == null) api.addServiceItem(vid, body) else api.updateServiceItem(d.id, body)
            say(r.message ?: "Saved.")
            _state.update { it.copy(item = null, detail = api.vehicle(vid)) }
        }
    }

    fun deleteItem() {
        val vid = currentId() ?: return
        val d = _state.value.item ?: return
        val id = d.id ?: return
        call {
            val r = api.deleteServiceItem(id)
            say(r.message ?: "Removed.")
            _state.update { it.copy(item = null, detail = api.vehicle(vid)) }
        }
    }

    /** Add or replace the open vehicle's photo from [file] (deleted after). */
    fun uploadPhoto(file: File) {
        val id = currentId() ?: return
        call {
            // The file is deleted only after the upload call returns. If the upload throws, the
            // file is kept.
            api.vehiclePhoto(id, photoPart(file))
            file.delete()
            say("Photo saved.")
            _state.update { s -> s.copy(detail = api.vehicle(id)) }
        }
    }

    // ---------- fuel ----------
    fun startFuel() {
        val d = _state.value.detail ?: return
        // Default the fuel grade to the last fill-up's, else the car's own; the station to the last fill-up's.
        val last = d.fuel?.firstOrNull()
        _state.update { it.copy(fuel = FuelDraft(
            fuelType = last?.fuelType ?: d.vehicle?.fuelType,
            station = last?.station ?: "",
        )) }
    }

    fun startTrip() {
        val d = _state.value.detail ?: return
        // Start where the last trip ended, else at the car's odometer; set off from the last trip's destination.
        val start = d.lastTripEnd ?: d.vehicle?.odometerKm ?: 0
        _state.update {
            it.copy(
                trip = TripDraft(
                    start = start.toString(),
                    from = d.trips?.firstOrNull()?.toPlace ?: "",
                ),
            )
        }
    }

    /** Open the record form for a non-fuel event of [type]. */
    fun startEvent(type: String = "oil") = _state.update { it.copy(event = EventDraft(type = type)) }

    fun updateFuel(f: FuelDraft) = _state.update { it.copy(fuel = f) }
    fun updateTrip(t: TripDraft) = _state.update { it.copy(trip = t) }
    fun updateEvent(e: EventDraft) = _state.update { it.copy(event = e) }
    fun closeForms() = _state.update { it.copy(fuel = null, trip = null, event = null) }

    fun saveFuel() {
        val id = currentId() ?: return
        val f = _state.value.fuel ?: return
        val litres = f.litres.replace(',', '.').toDoubleOrNull()
        val total = parseRandToCents(f.total)
        val odo = f.odometer.toLongOrNull()
        // Litres must be above zero. A total of 0 cents passes as long as it parses.
        if (litres == null || litres <= 0 || total == null || odo == null) {
            say("Enter the odometer, litres and the total paid."); return
        }
        val body = mapOf<String, Any?>(
            "date" to f.date,
            "odometer_km" to odo,
            "fuel_type" to (f.fuelType ?: "petrol95"),
            "litres" to litres,
            "total_cents" to total,
            "full_tank" to f.fullTank,
            "station" to f.station.trim().ifBlank { null },
            "oil_litres" to f.oilLitres.replace(',', '.').toDoubleOrNull(),
            "oil_cents" to parseRandToCents(f.oilCost),
            "tyres_checked" to f.tyresChecked,
            "tyre_note" to f.tyreNote.trim().ifBlank { null },
            // One op_uuid, sent online and kept in the queued payload, so the server can deduplicate.
            "op_uuid" to UUID.randomUUID().toString(),
        )
        submit("fuel.add", body, "Fill-up ${f.litres} L") { api.addFuel(id, body).message }
    }

    fun saveTrip() {
        val id = currentId() ?: return
        val t = _state.value.trip ?: return
        val s = t.start.toLongOrNull()
        val e = t.end.toLongOrNull()
        // Equal start and end are allowed, which gives a 0 km trip. With start 1200 and end 1250,
        // the label reads "Trip 50 km".
        if (s == null || e == null || e < s) { say("End km must be the same as or more than start km."); return }
        // A business trip must have a reason. A private trip may leave it blank.
        if (t.business && t.reason.isBlank()) { say("Add the reason for a business trip (SARS needs it)."); return }
        val body = mapOf<String, Any?>(
            "date" to t.date,
            "odo_start" to s,
            "odo_end" to e,
            "business" to t.business,
            "from_place" to t.from.trim().ifBlank { null },
            "to_place" to t.to.trim().ifBlank { null },
            "reason" to t.reason.trim().ifBlank { null },
            "op_uuid" to UUID.randomUUID().toString(),
        )
        submit("trip.add", body, "Trip ${e - s} km") { api.addTrip(id, body).message }
    }

    fun saveEvent() {
        val id = currentId() ?: return
        val f = _state.value.event ?: return
        val body = mapOf<String, Any?>(
            "type" to f.type,
            "date" to f.date,
            "odometer_km" to f.odometer.toLongOrNull(),
            "quantity" to f.quantity.replace(',', '.').toDoubleOrNull(),
            "cost_cents" to parseRandToCents(f.cost),
            "provider" to f.provider.trim().ifBlank { null },
            "note" to f.note.trim().ifBlank { null },
            "op_uuid" to UUID.randomUUID().toString(),
        )
        val label = "Vehicle record (${f.type})"
        submit("vehicle_event.add", body, label) { api.addEvent(id, body).message }
    }

    /** Mark service item [itemId] done at [odometer] km. */
    fun serviceDone(itemId: String, odometer: Long?) {
        val id = currentId() ?: return
        // The vehicle_id is added only to the queued payload. The online call takes just the item
        // and the odometer.
        val body = mapOf("item_id" to itemId, "odometer_km" to odometer, "vehicle_id" to id)
        call {
            val online = onlineOrQueue("service_item.done", body, "Service done") {
                api.serviceDone(itemId, mapOf("odometer_km" to odometer))
                say("Marked done.")
            }
            // The refetch runs outside the block, so a late network error can't queue it again.
            if (online) _state.update { it.copy(detail = api.vehicle(id)) }
        }
    }

    // ---------- shared ----------

    /** Send a logbook entry, or queue it for sync when offline; then close the forms. */
    private fun submit(type: String, body: Map<String, Any?>, label: String, block: suspend () -> String?) {
        val id = currentId() ?: return
        call {
            // Tag the vehicle in the payload so a queued entry can be replayed against it.
            val online = onlineOrQueue(type, body + ("vehicle_id" to id), label) {
                val msg = block()
                say(msg ?: "Saved.")
            }
            // This runs once onlineOrQueue returns, so the forms close after either path.
            closeForms()
            // The refetches run outside the block, so a late network error can't queue the entry again.
            if (online) {
                _state.update { it.copy(detail = api.vehicle(id)) }
                // The list is reloaded too, not just the detail, so its per-vehicle figures match
                // the new entry.
                loadList()
            }
        }
    }

    /**
     * Every save and delete takes the vehicle from the open detail. With nothing open, they return
     * without a message.
     */
    private fun currentId(): String? = _state.value.detail?.vehicle?.id
}
