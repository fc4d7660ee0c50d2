/*
 * Runs once a day through WorkManager, fetches the current home's digest and turns its non-empty
 * lists into one notification that opens the app. doWork returns success when there is nothing to
 * do, retry when the digest call throws, and success after posting. The companion offers other
 * code schedule, cancel and createChannel.
 */
package za.co.galbetro.pantry.work

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import java.util.concurrent.TimeUnit
import za.co.galbetro.pantry.MainActivity
import za.co.galbetro.pantry.PantryApp
import za.co.galbetro.pantry.R

/** The daily reminder: what expires soon, has expired or runs low in the current home. */
class ReminderWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        val app = applicationContext as PantryApp
        val home = app.session.currentHomeId
        // Being signed out, having reminders off or having no home all end as success, so
        // WorkManager keeps the daily schedule and does not retry.
        if (!app.session.isSignedIn || !app.session.remindersOn || home == null) return Result.success()
        // Any exception from the digest call asks WorkManager to retry later with its backoff.
        val d = runCatching { app.apiClient.api.digest(home) }.getOrElse { return Result.retry() }

        // The lines come in a fixed order, each only for a non-empty list; for example, expired
        // [milk, eggs] gives "Expired: milk, eggs".
        val lines = listOfNotNull(
            d.expired?.takeIf { it.isNotEmpty() }?.let { "Expired: ${it.joinToString(", ")}" },
            d.soon?.takeIf { it.isNotEmpty() }?.let { "Use soon: ${it.joinToString(", ")}" },
            d.belowMin?.takeIf { it.isNotEmpty() }?.let { "Running low: ${it.joinToString(", ")}" },
            d.services?.takeIf { it.isNotEmpty() }?.let { "Services: ${it.joinToString(", ")}" },
            d.meters?.takeIf { it.isNotEmpty() }?.let { "Meters: ${it.joinToString(", ")}" },
        )
        if (lines.isEmpty()) return Result.success()

        // Creating a channel that already exists changes nothing, so it can be called on each run.
        createChannel(app)
        // Tapping opens MainActivity; FLAG_IMMUTABLE is required for PendingIntents on recent
        // Android versions.
        val open = PendingIntent.getActivity(
            app, 0, Intent(app, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE,
        )
        val n = NotificationCompat.Builder(app, CHANNEL)
            .setSmallIcon(R.drawable.ic_stat_hivemate)
            .setContentTitle("${d.count ?: lines.size} things need attention")
            .setContentText(lines.first())
            .setStyle(NotificationCompat.BigTextStyle().bigText(lines.joinToString("\n")))
            .setContentIntent(open)
            .setAutoCancel(true)
            .build()
        val nm = NotificationManagerCompat.from(app)
        // Posting is skipped when the user has turned notifications off; the fixed id makes each
        // post replace the earlier one.
        if (nm.areNotificationsEnabled()) nm.notify(NOTIFICATION_ID, n)
        return Result.success()
    }

    companion object {
        private const val NAME = "hivemate-reminders"
        private const val CHANNEL = "reminders"
        private const val NOTIFICATION_ID = 1

        fun createChannel(context: Context) {
            NotificationManagerCompat.from(context).createNotificationChannel(
                NotificationChannel(CHANNEL, "Reminders", NotificationManager.IMPORTANCE_DEFAULT),
            )
        }

        /** Once a day, kept if already scheduled. */
        fun schedule(context: Context) {
            // Daily, and only with a network connection; KEEP leaves an existing schedule and its
            // timing untouched.
            val request = PeriodicWorkRequestBuilder<ReminderWorker>(1, TimeUnit.DAYS)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build()
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(NAME, ExistingPeriodicWorkPolicy.KEEP, request)
        }

        fun cancel(context: Context) {
            // Cancels by the same unique name that schedule uses.
            WorkManager.getInstance(context).cancelUniqueWork(NAME)
        }
    }
}
