package za.co.galbetro.pantry

import android.app.Application
import androidx.work.Configuration
import za.co.galbetro.pantry.data.ApiClient
import za.co.galbetro.pantry.data.OfflineQueue
import za.co.galbetro.pantry.data.SessionStore
import za.co.galbetro.pantry.widget.WidgetUpdater
import za.co.galbetro.pantry.work.ReminderWorker
import za.co.galbetro.pantry.work.SyncWorker
import za.co.galbetro.pantry.work.UpdateWorker

/**
 * Process-wide singletons.
 * WorkManager initialises on demand from [workManagerConfiguration], whoever starts the process.
 */
class PantryApp : Application(), Configuration.Provider {

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    lateinit var session: SessionStore
        private set
    lateinit var apiClient: ApiClient
        private set
    lateinit var offlineQueue: OfflineQueue
        private set

    override fun onCreate() {
        super.onCreate()
        session = SessionStore(this)
        apiClient = ApiClient(session)
        offlineQueue = OfflineQueue(this)

        // (Re)establish the background reminder schedule for anyone already signed in
        // with reminders on.
        ReminderWorker.createChannel(this)
        if (session.isSignedIn && session.remindersOn) {
            ReminderWorker.schedule(this)
        }

        // Ops left in the offline queue still need to be sent.
        if (offlineQueue.ops.value.isNotEmpty()) {
            SyncWorker.schedule(this)
        }

        // Schedule the update check, and the periodic widget refresh if the user has
        // any widgets pinned.
        UpdateWorker.schedule(this)
        if (WidgetUpdater.hasWidgets(this)) WidgetUpdater.schedulePeriodic(this)
    }
}
