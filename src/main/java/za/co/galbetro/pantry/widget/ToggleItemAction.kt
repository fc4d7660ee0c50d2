package za.co.galbetro.pantry.widget

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import java.io.IOException
import za.co.galbetro.pantry.PantryApp
import za.co.galbetro.pantry.data.model.UpdateItemRequest
import za.co.galbetro.pantry.work.SyncWorker

/** Ticks/unticks a shopping item from the home screen. Flips the cache + redraws instantly,
 *  sends it to the backend, and queues + background-syncs it if the request fails with a network error. */
class ToggleItemAction : ActionCallback {
    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters,
    ) {
        // With no item id there is nothing to toggle. A missing DONE means tick.
        val itemId = parameters[WidgetKeys.ITEM_ID] ?: return
        val done = parameters[WidgetKeys.DONE] ?: true

        // Optimistic local update
        val cached = WidgetRefresher.cached(context)
        // The item is read before the map so the queued label keeps its title. It is null if the
        // cache lacks the id.
        val item = cached.items.find { it.id == itemId }
        val items = cached.items.map { if (it.id == itemId) it.copy(done = done) else it }
        // onList is recounted from the new list. For example, three items with one ticked gives 2.
        WidgetRefresher.save(context, cached.copy(items = items, onList = items.count { !it.done }))

        val app = context.applicationContext as PantryApp
        // Only network errors are queued; other failures fall back to a refresh
        val synced = try {
            app.apiClient.api.updateItem(itemId, UpdateItemRequest(done = done))
            true
        } catch (_: IOException) { false } catch (_: Exception) { true }

        if (synced) {
            WidgetUpdater.refreshSoon(context)
        } else {
            // With no current home, the change is never queued and lives only in the cache.
            app.session.currentHomeId?.let { homeId ->
                app.offlineQueue.add(
                    homeId, "list.update",
                    mapOf("item_id" to itemId, "done" to done),
                    label = "Tick ${item?.title ?: "item"}",
                )
                SyncWorker.schedule(app)
            }
        }
    }
}
