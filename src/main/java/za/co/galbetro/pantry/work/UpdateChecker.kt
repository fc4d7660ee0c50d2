package za.co.galbetro.pantry.work

import android.content.Context
import android.content.Intent
import android.net.Uri
import za.co.galbetro.pantry.BuildConfig
import za.co.galbetro.pantry.PantryApp
import za.co.galbetro.pantry.data.model.AppVersionResponse

/** Asks the server for the latest published build; "Later" hides one version for a while. */
object UpdateChecker {

    private const val PREFS = "hivemate_update"
    private const val SNOOZE_MS = 3L * 24 * 60 * 60 * 1000

    /** The latest build when it is newer than this one; null when not, or on any error. */
    suspend fun newer(app: PantryApp): AppVersionResponse? = runCatching {
        app.apiClient.api.latestApp()
    }.getOrNull()?.takeIf { it.available != false && (it.versionCode ?: 0) > BuildConfig.VERSION_CODE }

    fun isSnoozed(context: Context, versionCode: Int): Boolean {
        val p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        return p.getInt("snoozed_version", -1) == versionCode &&
            System.currentTimeMillis() < p.getLong("snoozed_until", 0L)
    }

    fun snooze(context: Context, versionCode: Int) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putInt("snoozed_version", versionCode)
            .putLong("snoozed_until", System.currentTimeMillis() + SNOOZE_MS)
            .apply()
    }

    fun openDownload(context: Context, url: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
