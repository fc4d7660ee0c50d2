/*
 * Hosts the Compose UI, whose screen choice comes from AppViewModel state, and routes home-screen
 * widget taps into that model. A widget tap carries a navigation extra that handleWidgetTap reads
 * once and passes to openFromWidget, whether it arrives at creation or through onNewIntent.
 * PantryAppRoot collects the model's state, picks login, homes or home content from state.screen,
 * and overlays an update dialog whenever state.update is set. Stopping the activity asks
 * WidgetUpdater for a refresh.
 */
package za.co.galbetro.pantry

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import za.co.galbetro.pantry.ui.AppViewModel
import za.co.galbetro.pantry.ui.HomesScreen
import za.co.galbetro.pantry.ui.LoginScreen
import za.co.galbetro.pantry.ui.MainScaffold
import za.co.galbetro.pantry.ui.Screen
import za.co.galbetro.pantry.ui.theme.PantryTheme
import za.co.galbetro.pantry.widget.WidgetUpdater
import za.co.galbetro.pantry.work.UpdateChecker

class MainActivity : ComponentActivity() {

    /**
     * viewModels() keeps one model across configuration changes, so state and a handled widget
     * destination survive rotation while onCreate skips re-handling when savedInstanceState is
     * present.
     */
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
        // Replacing the stored intent makes later reads of intent see this tap rather than the one
        // that created the activity.
        setIntent(intent)
        handleWidgetTap(intent)
    }

    // Leaving the app is a good moment to push the latest snapshot to the widgets.
    override fun onStop() {
        super.onStop()
        WidgetUpdater.refreshSoon(this)
    }

    private fun handleWidgetTap(intent: Intent?) {
        // Launches without the extra, or with no intent, return here and leave navigation
        // untouched.
        val dest = intent?.getStringExtra("hivemate_nav") ?: return
        intent.removeExtra("hivemate_nav") // single-shot: don't re-fire on config changes
        appVm.openFromWidget(dest)
    }
}

@Composable
fun PantryAppRoot(model: AppViewModel) {
    // Collection pauses while the activity is below STARTED, and each new state recomposes the
    // screen choice below.
    val state by model.state.collectAsStateWithLifecycle()
    // Login screen, then the homes list, then the main product for the selected home.
    when (state.screen) {
        Screen.Login -> LoginScreen(state, model::login, model::clearError)
        Screen.Homes -> {
            // With a home set, back reloads that home instead of leaving; with no home, the
            // handler is disabled and default back handling applies.
            BackHandler(enabled = state.home != null) { model.loadHome() }
            HomesScreen(
                state,
                model::selectHome, model::refreshAll, model::logout, model::clearError,
                onAcceptInvite = model::acceptInvite, onDeclineInvite = model::declineInvite,
            )
        }
        Screen.Home -> MainScaffold(model, state)
    }

    // A pending app update, shown over whichever screen is open. The user starts the
    // download explicitly; dismissing or "Later" postpones it.
    state.update?.let { update ->
        val context = LocalContext.current
        // Dismissal, Later and Download all end in updateLater; Download first opens the URL only
        // when the update has one.
        AlertDialog(
            onDismissRequest = model::updateLater,
            confirmButton = {
                TextButton(onClick = {
                    update.url?.let { UpdateChecker.openDownload(context, it) }
                    model.updateLater()
                }) { Text("Download update") }
            },
            dismissButton = {
                TextButton(onClick = model::updateLater) { Text("Later") }
            },
            title = { Text("Update available") },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    // With versionName "2.1", size "4 MB" and installed version "2.0" this reads
                    // "HiveMate 2.1 is ready to download (4 MB). You have 2.0."; a null size drops
                    // the bracketed part.
                    Text(
                        "HiveMate ${update.versionName ?: ""} is ready to download" +
                            (update.size?.let { " ($it)" } ?: "") + ". You have " +
                            "${BuildConfig.VERSION_NAME}.",
                    )
                    // Null or blank notes omit both the heading and the notes text.
                    update.notes?.takeIf { it.isNotBlank() }?.let {
                        Text("What's new", Modifier.padding(top = 12.dp), fontWeight = FontWeight.Bold)
                        Text(it)
                    }
                    Text(
                        "After the download, tap the file to install it. " +
                            "Your data stays as it is.",
                        Modifier.padding(top = 12.dp),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            },
        )
    }
}
