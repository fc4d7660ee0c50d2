package za.co.galbetro.pantry.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import za.co.galbetro.pantry.PantryApp
import za.co.galbetro.pantry.data.PantryApi
import za.co.galbetro.pantry.widget.WidgetUpdater
import za.co.galbetro.pantry.work.SyncWorker

/**
 * Every screen owns one of these. [call] runs a network action and
 * standardises the loading flag + error messaging; [say] shows any
 * message to the user.
 */
abstract class BaseViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * This cast throws if the app is not run under `PantryApp`. Every member below depends on it.
     */
    val pantry = application as PantryApp

    /** The API client's service, the single place we pull the client out. */
    val api: PantryApi get() = pantry.apiClient.api

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()

    /**
     * `StateFlow` drops a value equal to the current one, so repeating the same text without
     * `clearMessage` shows nothing new.
     */
    fun say(text: String) { _message.value = text }
    fun clearMessage() { _message.value = null }

    /**
     * Run [block] as a network call: optional loading spinner, and any
     * error becomes a human-readable message instead of a crash.
     */
    protected fun call(showLoading: Boolean = true, block: suspend () -> Unit): Job =
        viewModelScope.launch {
            if (showLoading) _loading.value = true
            try {
                block()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                _message.value = pantry.apiClient.describe(e)
            } finally {
                // This runs on success, error and cancellation, so a failed call never leaves the
                // spinner on.
                if (showLoading) _loading.value = false
            }
        }

    /**
     * The offline-writes pattern: try to send [online] now; if there is no
     * connection, park the change in the offline queue to be replayed by
     * [SyncWorker] when the network returns.
     *
     * Returns true when the write reached the server, false when it was
     * queued.
     */
    suspend fun onlineOrQueue(
        type: String,
        payload: Map<String, Any?>,
        summary: String?,
        online: suspend () -> Unit,
    ): Boolean = try {
        // Non-IO exceptions are not caught here. They reach the caller, and the `finally` block
        // still runs.
        online()
        true
    } catch (io: IOException) {
        // No connection, not a server complaint. Anything else is passed on
        // to the caller rather than hidden.
        val home = pantry.session.currentHomeId ?: throw io
        pantry.offlineQueue.add(home, type, payload, summary)
        SyncWorker.schedule(pantry)
        say("No connection - saved on the phone. It will sync when you're back online.")
        false
    } finally {
        // Refresh the widget whatever the outcome.
        WidgetUpdater.refreshSoon(pantry)
    }
}
