package za.co.galbetro.pantry.work

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import za.co.galbetro.pantry.PantryApp

/** Sends the offline queue once a connection is there; asks for a retry while the server can't be reached. */
class SyncWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        val outcome = SyncRunner.run(applicationContext as PantryApp)
        return if (outcome.needsRetry) Result.retry() else Result.success()
    }

    companion object {
        private const val NAME = "hivemate-sync"

        /** One pending run at a time; a run already waiting is kept. */
        fun schedule(context: Context) {
            val request = OneTimeWorkRequestBuilder<SyncWorker>()
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build()
            WorkManager.getInstance(context).enqueueUniqueWork(NAME, ExistingWorkPolicy.KEEP, request)
        }
    }
}
