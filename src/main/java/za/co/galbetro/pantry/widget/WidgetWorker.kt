/*
 * WorkManager job that repaints the widgets by calling WidgetRefresher.
 */
package za.co.galbetro.pantry.widget

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

class WidgetWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        WidgetRefresher.refresh(applicationContext)
        // Success is reported once refresh returns, so this job never asks for a retry.
        return Result.success()
    }
}
