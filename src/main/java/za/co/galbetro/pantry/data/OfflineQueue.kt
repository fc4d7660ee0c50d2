package za.co.galbetro.pantry.data

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Persistent offline mutation queue (SharedPreferences + Gson). Each entry is a
 * replayable op. Exposed as a StateFlow so the UI can observe it.
 */
class OfflineQueue(context: Context) {

    companion object {
        private const val KEY_OPS = "ops"
        private const val KEY_ERRORS = "errors"
    }

    private val prefs = context.getSharedPreferences("hivemate_offline", Context.MODE_PRIVATE)
    private val gson: Gson = GsonBuilder()
        .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
    private val listType = object : TypeToken<List<QueuedOp>>() {}.type

    private val _ops = MutableStateFlow(load())
    val ops: StateFlow<List<QueuedOp>> = _ops.asStateFlow()

    /** The most recent error messages (at most ten kept), newest last. */
    var lastErrors: List<String>
        get() = prefs.getString(KEY_ERRORS, null)?.split("\n")?.filter { it.isNotBlank() } ?: emptyList()
        set(value) {
            prefs.edit().putString(KEY_ERRORS, value.takeLast(10).joinToString("\n")).apply()
        }

    @Synchronized
    fun add(homeId: String, type: String, payload: Map<String, Any?>, label: String?): QueuedOp {
        val op = QueuedOp(UUID.randomUUID().toString(), homeId, type, payload, label ?: type)
        persist(_ops.value + op)
        return op
    }

    /** Attach the given error messages to the matching queued ops, which stay in the queue. */
    @Synchronized
    fun markFailed(errors: Map<String, String>) {
        if (errors.isEmpty()) return
        // The refusals are kept as messages too, shown under "Older messages" until cleared.
        lastErrors = lastErrors + _ops.value.mapNotNull { op -> errors[op.opUuid]?.let { "${op.label}: $it" } }
        persist(_ops.value.map { op ->
            errors[op.opUuid]?.let { op.copy(error = it) } ?: op
        })
    }

    /** Re-queue a failed op under a new uuid and clear its error.
     *  Optionally swap in a corrected payload. */
    @Synchronized
    fun retry(opUuid: String, payload: Map<String, Any?>? = null): QueuedOp? {
        var updated: QueuedOp? = null
        persist(_ops.value.map { op ->
            if (op.opUuid != opUuid) op
            else op.copy(
                opUuid = UUID.randomUUID().toString(),
                payload = payload ?: op.payload,
                error = null,
            ).also { updated = it }
        })
        return updated
    }

    /** Remove specific ops. */
    @Synchronized
    fun remove(opUuids: Collection<String>) {
        if (opUuids.isEmpty()) return
        persist(_ops.value.filterNot { it.opUuid in opUuids })
    }

    /** Drop everything. */
    @Synchronized
    fun clear() {
        persist(emptyList())
    }

    private fun persist(list: List<QueuedOp>) {
        prefs.edit().putString(KEY_OPS, gson.toJson(list)).apply()
        _ops.value = list
    }

    private fun load(): List<QueuedOp> = runCatching {
        gson.fromJson<List<QueuedOp>>(prefs.getString(KEY_OPS, null) ?: "[]", listType) ?: emptyList()
    }.getOrDefault(emptyList())

    // ─── Read cache ─────────────────────────────────────────────────────────────────
    // Raw JSON stored per key, so the last fetched data can be shown again later.

    fun cache(key: String, json: String) {
        prefs.edit().putString("cache_$key", json).apply()
    }

    fun cached(key: String): String? = prefs.getString("cache_$key", null)
}
