package za.co.galbetro.pantry

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import za.co.galbetro.pantry.ui.AppViewModel
import za.co.galbetro.pantry.ui.theme.PantryTheme
import za.co.galbetro.pantry.widget.WidgetUpdater

class MainActivity : ComponentActivity() {

    private val appVm: AppViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // A tap on a home-screen widget arrives either with the creating intent or
        // when the activity is already alive (see onNewIntent) — handle both.
        if (savedInstanceState == null) handleWidgetTap(intent)

        setContent {
            PantryTheme {
                PantryAppRoot(appVm)
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleWidgetTap(intent)
    }

    // Leaving the app is a good moment to push the latest snapshot to the widgets.
    override fun onStop() {
        super.onStop()
        WidgetUpdater.refreshSoon(this)
    }

    private fun handleWidgetTap(intent: Intent?) {
        val dest = intent?.getStringExtra("hivemate_nav") ?: return
        intent.removeExtra("hivemate_nav") // single-shot: don't re-fire on config changes
        appVm.openFromWidget(dest)
    }
}
