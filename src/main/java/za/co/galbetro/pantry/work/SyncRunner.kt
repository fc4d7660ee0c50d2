package za.co.galbetro.pantry.work

import java.io.IOException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import retrofit2.HttpException
import za.co.galbetro.pantry.PantryApp
import za.co.galbetro.pantry.data.OfflineQueue
import za.co.galbetro.pantry.data.model.SyncOpDto
import za.co.galbetro.pantry.data.model.SyncRequest
import za.co.galbetro.pantry.widget.WidgetUpdater

/**
 * Replays the offline queue against the per-home sync endpoint.
 *
 * Server-confirmed ops (ok/duplicate) leave the queue via [OfflineQueue.remove]; ops the server
 * rejects with an error are parked via [OfflineQueue.markFailed]; anything else stays queued.
 * Network failures stop the run, leave the remaining ops for the next attempt and request a retry.
 */
object SyncRunner {

    /**
     * Serialises runs so two concurrent callers cannot push the same queued ops twice.
     */
    private val mutex = Mutex()

    /**
     * tryEmit never suspends; once 8 outcomes wait on a slow collector, further ones are dropped.
     */
    private val _events = MutableSharedFlow<SyncOutcome>(extraBufferCapacity = 8)

    /** Emitted after syncs that did real work, and after every manual sync. */
    val events: SharedFlow<SyncOutcome> = _events.asSharedFlow()

    /**
     * Attempts to sync the queue.
     *
     * [only] limits the run to specific ops. Those ops are reset to pending first via
     * [OfflineQueue.retry] if they had failed; other failed ops stay parked.
     */
    suspend fun run(
        app: PantryApp,
        only: Set<String>? = null,
        manual: Boolean = false,
    ): SyncOutcome = mutex.withLock {
        val queue = app.offlineQueue
        if (!app.session.isSignedIn) {
            // Signed out: nothing is sent and no retry is requested, so the queue waits untouched.
            return SyncOutcome(pushed = 0, failed = 0, needsRetry = false, remaining = queue.ops.value.count { !it.failed }, manual = manual)
                .also { if (manual) _events.tryEmit(it) }
        }

        // Reset failed retry targets to pending before syncing, using the uuid the queue reports.
        val targetUuids: Set<String>? = only?.map { uuid ->
            val op = queue.ops.value.find { it.opUuid == uuid }
            // The queue may hand back the op under a different uuid; if retry returns null, the
            // original uuid is kept.
            if (op != null && op.failed) queue.retry(uuid)?.opUuid ?: uuid else uuid
        }?.toSet()

        val ops = if (targetUuids != null) {
            queue.ops.value.filter { it.opUuid in targetUuids }
        } else {
            // A full run skips parked ops; only an explicit [only] set resends them.
            queue.ops.value.filter { !it.failed }
        }

        var pushed = 0
        var failed = 0
        var needsRetry = false
        try {
            // Requests go per home in chunks of 100, so 250 ops for one home become requests of
            // 100, 100 and 50.
            ops.groupBy { it.homeId }.forEach { (homeId, homeOps) ->
                homeOps.chunked(100).forEach { chunk ->
                    val request = SyncRequest(chunk.map { SyncOpDto(it.opUuid, it.type, it.payload) })
                    val response = app.apiClient.api.sync(homeId, request)
                    // Ops missing from the results are neither removed nor parked, so they stay
                    // queued.
                    val results = response.results.orEmpty()
                    val settled = results
                        .filter { it.status == "ok" || it.status == "duplicate" }
                        .mapNotNull { it.opUuid }
                    val rejected = results
                        .filter { it.status == "error" }
                        .mapNotNull { r -> r.opUuid?.let { it to (r.message ?: "Not saved") } }
                        .toMap()
                    // Each chunk is settled before the next request, so a later network failure
                    // keeps earlier progress.
                    queue.remove(settled)
                    queue.markFailed(rejected)
                    pushed += settled.size
                    failed += rejected.size
                }
            }
        } catch (e: IOException) {
            // Offline or flaky: stop here and keep the rest queued for a retry.
            needsRetry = true
        } catch (e: HttpException) {
            // Auth failures (401/403) are not retried; other HTTP errors are.
            needsRetry = e.code() != 401 && e.code() != 403
        }

        if (pushed > 0) WidgetUpdater.refreshSoon(app)
        // remaining excludes parked ops.
        val outcome = SyncOutcome(
            pushed = pushed,
            failed = failed,
            needsRetry = needsRetry,
            remaining = queue.ops.value.count { !it.failed },
            manual = manual,
        )
        if (manual || pushed > 0 || failed > 0) _events.tryEmit(outcome)
        outcome
    }
}
