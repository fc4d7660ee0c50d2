package za.co.galbetro.pantry.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

/**
 * Schedules widget refreshes. Two loops:
 *   - a short one-off burst after any change (`refreshSoon`), so ticking an item
 *     on the shopping list shows up on the card quickly; and
 *   - a long periodic one (`schedulePeriodic`) that keeps even an untouched card
 *     fresh.
 */
object WidgetUpdater {

    private const val NOW = "hivemate-widget-now"
    private const val PERIODIC = "hivemate-widget-periodic"

    /** True if at least one HiveMate widget is currently pinned. */
    fun hasWidgets(context: Context): Boolean {
        // A missing manager counts as having no widgets, so nothing gets scheduled.
        val mgr = AppWidgetManager.getInstance(context) ?: return false
        return listOf(
            SummaryWidgetReceiver::class.java,
            ShoppingListWidgetReceiver::class.java,
            MealsWidgetReceiver::class.java,
        ).any { mgr.getAppWidgetIds(ComponentName(context, it)).isNotEmpty() }
    }

    /** Queue a refresh a few seconds out, replacing any pending one. No-op without widgets. */
    fun refreshSoon(context: Context, delaySeconds: Long = 3) {
        // Without a pinned widget there is nothing to repaint, so no work is queued.
        if (!hasWidgets(context)) return
        val request = OneTimeWorkRequestBuilder<WidgetWorker>()
            .setInitialDelay(delaySeconds, TimeUnit.SECONDS)
            .build()
        // REPLACE collapses a burst of changes into one run, restarting the delay from the latest
        // call.
        WorkManager.getInstance(context).enqueueUniqueWork(NOW, ExistingWorkPolicy.REPLACE, request)
    }

    /** The safety-net loop: one run every 30 minutes while connected, kept if already scheduled. */
    fun schedulePeriodic(context: Context) {
        // Runs are held back until a network connection is available.
        val request = PeriodicWorkRequestBuilder<WidgetWorker>(30, TimeUnit.MINUTES)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .build()
        // KEEP leaves an existing schedule alone, so each new widget doesn't reset the 30-minute
        // period.
        WorkManager.getInstance(context)
            .enqueueUniquePeriodicWork(PERIODIC, ExistingPeriodicWorkPolicy.KEEP, request)
    }

    /** A widget was just pinned: start the periodic loop and paint it now. */
    fun widgetAdded(context: Context) {
        schedulePeriodic(context)
        // A zero delay paints the new widget without the usual three-second wait.
        refreshSoon(context, delaySeconds = 0)
    }

    /** A widget was removed: if it was the last one, stop polling. */
    fun widgetRemoved(context: Context) {
        // Polling stops only once every widget type has no pinned instances left.
        if (!hasWidgets(context)) {
            WorkManager.getInstance(context).cancelUniqueWork(PERIODIC)
        }
    }
}
