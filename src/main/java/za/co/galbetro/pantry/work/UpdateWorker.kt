/*
 * Runs as a daily background job that asks UpdateChecker for a newer build and posts one
 * notification about it. Every path through doWork returns success, whether nothing newer was
 * found, the lookup failed, the version is snoozed or a notice was posted, so WorkManager never
 * retries within a period. Nothing runs until schedule enqueues the job; with the KEEP policy,
 * repeated calls leave the existing periodic job and its timing as they are.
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

/** Looks for a newer build once a day and tells the user, unless they said "Later" to it. */
class UpdateWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        val app = applicationContext as PantryApp
        val info = UpdateChecker.newer(app) ?: return Result.success()
        // A null versionCode counts as 0, as it did in newer; only the exact version the user
        // snoozed is held back, so a later build notifies again.
        if (UpdateChecker.isSnoozed(app, info.versionCode ?: 0)) return Result.success()

        val nm = NotificationManagerCompat.from(app)
        // Creating the channel on every run is allowed by Android: an existing channel with this
        // id is kept unchanged.
        nm.createNotificationChannel(NotificationChannel(CHANNEL, "App updates", NotificationManager.IMPORTANCE_DEFAULT))
        // The app shows the update dialog with its Download button when it opens.
        val open = PendingIntent.getActivity(
            app, 0, Intent(app, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE,
        )
        val n = NotificationCompat.Builder(app, CHANNEL)
            .setSmallIcon(R.drawable.ic_stat_hivemate)
            .setContentTitle("Update available")
            .setContentText("Version ${info.versionName ?: ""} is ready to download.")
            .setContentIntent(open)
            .setAutoCancel(true)
            .build()
        // With notifications turned off nothing is posted, yet the run still ends in success.
        if (nm.areNotificationsEnabled()) nm.notify(NOTIFICATION_ID, n)
        return Result.success()
    }

    companion object {
        private const val NAME = "hivemate-update"
        private const val CHANNEL = "updates"
        /**
         * A fixed id makes a newer notice replace an unread older one instead of stacking beside
         * it.
         */
        private const val NOTIFICATION_ID = 2

        fun schedule(context: Context) {
            val request = PeriodicWorkRequestBuilder<UpdateWorker>(1, TimeUnit.DAYS)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build()
            // KEEP leaves an already enqueued job untouched, so calling schedule repeatedly does
            // not restart the one-day period.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(NAME, ExistingPeriodicWorkPolicy.KEEP, request)
        }
    }
}
