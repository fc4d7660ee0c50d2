/*
 * Hosts the signed-in app shell: a modal drawer listing every Dest, a Scaffold with a conditional
 * scan button, and a body that shows either the current destination or the route string on top of
 * a back stack. Navigation state lives in two MutableState holders created in MainScaffold. These
 * are passed by reference to the drawer, the body, the back handlers and the widget route parser,
 * which change them through go, the push/pop helpers or direct assignment. With an empty stack the
 * destination's own screen is shown; otherwise the last stack entry picks a sub-screen. Home
 * renders a dashboard, one lazy item per section, built from the stock view model's dashboard
 * data. Sync events, notices, widget routes and the notification-permission result all feed back
 * into the same navigation and reminder state.
 */
package za.co.galbetro.pantry.ui

import android.Manifest
import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.NavigationDrawerItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import java.util.Locale
import za.co.galbetro.pantry.PantryApp
import za.co.galbetro.pantry.R
import za.co.galbetro.pantry.data.QueuedOp
import za.co.galbetro.pantry.data.model.DashboardCounts
import za.co.galbetro.pantry.data.model.MealPlanEntryDto
import za.co.galbetro.pantry.data.model.MeterDayDto
import za.co.galbetro.pantry.data.model.MyInvitationDto
import za.co.galbetro.pantry.data.model.ServiceDueDto
import za.co.galbetro.pantry.ui.lists.ListsScreen
import za.co.galbetro.pantry.ui.lists.ListsViewModel
import za.co.galbetro.pantry.ui.modules.CommunityDetailScreen
import za.co.galbetro.pantry.ui.modules.CommunitySaveScreen
import za.co.galbetro.pantry.ui.modules.CommunityScreen
import za.co.galbetro.pantry.ui.modules.CommunityViewModel
import za.co.galbetro.pantry.ui.modules.MeterDetailScreen
import za.co.galbetro.pantry.ui.modules.MeterWizardScreen
import za.co.galbetro.pantry.ui.modules.MetersScreen
import za.co.galbetro.pantry.ui.modules.MealPlanScreen
import za.co.galbetro.pantry.ui.modules.RecipeDetailScreen
import za.co.galbetro.pantry.ui.modules.RecipeImportScreen
import za.co.galbetro.pantry.ui.modules.RecipeWizardScreen
import za.co.galbetro.pantry.ui.modules.RecipesScreen
import za.co.galbetro.pantry.ui.modules.TodayScreen
import za.co.galbetro.pantry.ui.modules.MetersViewModel
import za.co.galbetro.pantry.ui.modules.RecipesViewModel
import za.co.galbetro.pantry.ui.modules.VehicleDetailScreen
import za.co.galbetro.pantry.ui.modules.VehicleWizardScreen
import za.co.galbetro.pantry.ui.modules.VehiclesScreen
import za.co.galbetro.pantry.ui.modules.VehiclesViewModel
import za.co.galbetro.pantry.ui.scan.ScanMode
import za.co.galbetro.pantry.ui.scan.ScanScreen
import za.co.galbetro.pantry.ui.scan.ScanViewModel
import za.co.galbetro.pantry.ui.stock.StockMessages
import za.co.galbetro.pantry.ui.stock.StockScreen
import za.co.galbetro.pantry.ui.stock.StockViewModel
import za.co.galbetro.pantry.ui.theme.Ink
import za.co.galbetro.pantry.work.SyncRunner

// Initial state of the current destination.
internal fun newDestState(): MutableState<Dest> = mutableStateOf(Dest.Home)
/**
 * Plain readers over the shared holders; reading .value inside a composable subscribes it, so the
 * caller recomposes when the destination or flag changes.
 */
private fun currentDest(state: MutableState<Dest>): Dest = state.value
private fun showScanSheet(state: MutableState<Boolean>): Boolean = state.value
private fun setSyncDialogShown(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun showSyncDialog(state: MutableState<Boolean>): Boolean = state.value
// Initial state of the back stack: empty.
internal fun newBackStackState(): MutableState<List<String>> = mutableStateOf(emptyList())
/**
 * Returns the list currently held; its last element is the visible sub-page, and an empty list
 * means the destination's own page is shown.
 */
private fun backStack(state: MutableState<List<String>>): List<String> = state.value
/**
 * Builds a new list instead of mutating the old one, so the assignment is a real state change and
 * triggers recomposition. Example: ["recipe:5"] plus "mealplan" becomes ["recipe:5", "mealplan"].
 */
private fun push(state: MutableState<List<String>>, s: String) { setBackStack(state, backStack(state) + s) }
/**
 * dropLast(1) on an empty list returns an empty list, so popping at the root does nothing rather
 * than throwing.
 */
private fun pop(state: MutableState<List<String>>) { setBackStack(state, backStack(state).dropLast(1)) }
/**
 * Replaces the whole back stack with routes rather than pushing onto it. With no routes the stack ends up
 * empty, which puts the new destination at its root.
 */
internal fun go(destState: MutableState<Dest>, stackState: MutableState<List<String>>, dest: Dest, vararg routes: String) { setDestination(destState, dest); setBackStack(stackState, routes.toList()) }

private fun remindersOn(state: MutableState<Boolean>): Boolean = state.value

private fun currentPath(state: MutableState<List<String>>) = backStack(state)

/**
 * Receives the permission result from the launcher in MainScaffold. On a grant nothing changes,
 * because setReminders has already stored true before asking.
 */
fun onRemindersToggled(model: AppViewModel, state: MutableState<Boolean>, enabled: Boolean) {
    // Turns reminders back off when the notification permission is denied.
    if (!enabled) { setRemindersOn(state, false); model.setReminders(false) }
}

/**
 * Stores the new value in both the switch state and the model before any permission result
 * arrives, so the switch shows on at once and a refusal is undone later through the launcher
 * callback. Turning reminders off never launches a request.
 */
private fun setReminders(
    model: AppViewModel,
    launcher: androidx.activity.compose.ManagedActivityResultLauncher<String, Boolean>,
    state: MutableState<Boolean>,
    enabled: Boolean,
) {
    setRemindersOn(state, enabled)
    model.setReminders(enabled)
    // API 33 is the first level where POST_NOTIFICATIONS must be requested at runtime; below it no
    // request is made and the setting simply stays on.
    if (enabled && Build.VERSION.SDK_INT >= 33) {
        launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
    }
}

/**
 * Back action for a sub-page: removes only the top route, so the previous sub-page or the
 * destination's page reappears.
 */
internal fun popBackStackAction(backStack_state: MutableState<List<String>>) {
    pop(backStack_state)
}

/**
 * Back action at a stack root: switches to Home without touching the stack, which the enabling
 * BackHandler condition guarantees is already empty.
 */
internal fun goHomeAction(currentDest_state: MutableState<Dest>) {
    setDestination(currentDest_state, Dest.Home)
}

/**
 * Wraps the body in a Scaffold whose only extra is the extended scan button. Its stock state is
 * collected solely to learn whether a product's detail is open, which hides the button on
 * Groceries.
 */
@Composable
internal fun mainScaffoldLayout(
    scanVm: ScanViewModel,
    currentDest_state: MutableState<Dest>,
    backStack_state: MutableState<List<String>>,
    vehicles: VehiclesViewModel,
    snackbar: SnackbarHostState,
    meters: MetersViewModel,
    recipes: RecipesViewModel,
    community: CommunityViewModel,
    uiState: UiState,
    stock: StockViewModel,
    vm: AppViewModel,
    selectedList: ListsViewModel,
    app: PantryApp,
    permission: ManagedActivityResultLauncher<String, Boolean>,
    remindersOn_state: MutableState<Boolean>,
    showSyncDialog_state: MutableState<Boolean>,
) {
    // Read through stockState on each recomposition of the floating button slot.
    val stock_state = stock.state.collectAsState()
    // The content lambda receives the Scaffold's inner padding, which mainScaffoldBody applies to
    // its column.
    Scaffold(
        floatingActionButton = {
            // Not over a product's page: its undo snackbar sits where the button would.
            if ((currentDest(currentDest_state) == Dest.Home || currentDest(currentDest_state) == Dest.Groceries)
                && backStack(backStack_state).isEmpty()
                && !(currentDest(currentDest_state) == Dest.Groceries && stockState(stock_state).detail != null)
            ) {
                // Tapping always selects purchase mode and calls go, which clears the stack.
                // Example: on Groceries with an empty stack and no product open the button shows;
                // opening a product makes detail non-null and hides it; on Recipes it never shows.
                ExtendedFloatingActionButton(
                    onClick = { scanVm.setMode(ScanMode.Purchase); go(currentDest_state, backStack_state, Dest.Scan) },
                    icon = { Icon(Icons.Default.QrCodeScanner, stringResource(R.string.cd_scan)) },
                    text = { Text(stringResource(R.string.nav_scan)) },
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = Ink,
                    modifier = Modifier.windowInsetsPadding(
                        WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom + WindowInsetsSides.End),
                    ),
                )
            }
        },
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { pad -> mainScaffoldBody(backStack_state, vehicles, snackbar, meters, recipes, community, uiState, stock, scanVm, currentDest_state, vm, selectedList, app, permission, remindersOn_state, showSyncDialog_state, pad) }
}

/**
 * Only raises the scan-sheet flag; hideSheetAndSync lowers it again.
 */
internal fun showSheetAction(showScanSheet_state: MutableState<Boolean>) {
    setSheetShown(showScanSheet_state, true)
}

/**
 * Lowers the scan-sheet flag first, then jumps to the Sync destination at its root, discarding any
 * stacked sub-pages.
 */
internal fun hideSheetAndSync(
    showScanSheet_state: MutableState<Boolean>,
    currentDest_state: MutableState<Dest>,
    backStack_state: MutableState<List<String>>,
) {
    setSheetShown(showScanSheet_state, false)
    go(currentDest_state, backStack_state, Dest.Sync)
}

private fun setRemindersOn(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun setSheetShown(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/**
 * The signed-in app: a drawer with one entry per destination, the current destination's page, and
 * sub-pages (a vehicle, a recipe…) stacked over it as route strings.
 */
@Composable
fun MainScaffold(model: AppViewModel, state: UiState) {
    // The cast throws ClassCastException unless the application object is a PantryApp; the app
    // supplies the session flag and the offline queue and is passed down to the layout.
    val app = LocalContext.current.applicationContext as PantryApp
    // remember keeps the destination and stack across recompositions only, not across
    // configuration changes or process death; after such a restart the app starts at Home with an
    // empty stack.
    val currentDest_state = remember { newDestState() }
    val backStack_state = remember { newBackStackState() }
    val snackbar = remember { SnackbarHostState() }
    // viewModel() returns instances scoped to the nearest ViewModelStoreOwner, so every screen
    // below shares these seven view models for as long as that owner lives.
    val stock: StockViewModel = viewModel()
    val scanVm: ScanViewModel = viewModel()
    val selectedList: ListsViewModel = viewModel()
    val recipes: RecipesViewModel = viewModel()
    val community: CommunityViewModel = viewModel()
    val vehicles: VehiclesViewModel = viewModel()
    val meters: MetersViewModel = viewModel()
    // Seeded once from the stored session flag; later changes go through setReminders and the
    // permission callback, not back through this initializer.
    val remindersOn_state = remember { mutableStateOf(app.session.remindersOn) }
    // The launcher has to be registered during composition before it can be launched; its callback
    // receives true when POST_NOTIFICATIONS was granted.
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        onRemindersToggled(model, remindersOn_state, granted)
    }
    val showSyncDialog_state = remember { mutableStateOf(false) }
    // The queued offline operations; their count labels the Sync drawer entry and decides the text
    // of the logout warning.
    val pending = app.offlineQueue.ops.collectAsState()
    val showLogoutConfirm = remember { mutableStateOf(false) }
    // drawer is the app's own open flag, while drawerState is the Material state that animates the
    // sheet; the two effects below keep them in step.
    val drawer = remember { mutableStateOf(false) }
    val drawerState = rememberDrawerState(DrawerValue.Closed)

    // Each sync outcome becomes a snackbar; "See why" opens the Sync page.
    LaunchedEffect(Unit) { SyncRunner.events.collect(MainScaffoldSyncCollector(snackbar, currentDest_state, backStack_state)) }
    MessageEffect(state.notice, snackbar, model::clearNotice)
    // A widget tap names a route; show it once.
    LaunchedEffect(state.pendingNav) {
        // Keyed on pendingNav, so the effect reruns for each new route; after openRoute applies
        // it, navHandled is reported to the model. When the value becomes null the effect reruns
        // but does nothing.
        state.pendingNav?.let { openRoute(it, currentDest_state, backStack_state, scanVm) }
        if (state.pendingNav != null) model.navHandled()
    }
    // The drawer follows the flag, and the flag follows a swipe.
    LaunchedEffect(drawer.value) { if (drawer.value) drawerState.open() else drawerState.close() }
    // Without this copy-back, a swipe-closed drawer would leave the flag true, so setting it true
    // again from LocalOpenDrawer would not change the key and the opening effect would not rerun.
    LaunchedEffect(drawerState.currentValue) { drawer.value = drawerState.currentValue == DrawerValue.Open }
    // Back pops a sub-page first, then returns to Home.
    BackHandler(enabled = backStack(backStack_state).isNotEmpty()) { popBackStackAction(backStack_state) }
    // The two handlers are never enabled together. At Home with an empty stack both are off, so
    // Back falls through to the activity's default handling.
    BackHandler(enabled = backStack(backStack_state).isEmpty() && currentDest(currentDest_state) != Dest.Home) {
        goHomeAction(currentDest_state)
    }

    // The drawer wraps the whole layout, so it can slide over any destination or sub-page.
    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            ModalDrawerSheet {
                // DrawerContent is a ColumnScope extension because ModalDrawerSheet lays out its
                // content in a column.
                DrawerContent(currentDest_state, backStack_state, pending, state, scanVm, showLogoutConfirm, drawer)
            }
        },
    ) {
        // Lets nested screens open the drawer or the Sync page through composition locals instead
        // of receiving these lambdas as parameters; the drawer lambda only sets the flag and the
        // effect above does the animation.
        CompositionLocalProvider(
            LocalOpenDrawer provides { drawer.value = true },
            LocalOpenSync provides { go(currentDest_state, backStack_state, Dest.Sync) },
        ) {
            mainScaffoldLayout(scanVm, currentDest_state, backStack_state, vehicles, snackbar, meters, recipes, community,
                state, stock, model, selectedList, app, permission, remindersOn_state, showSyncDialog_state)
        }
    }

    // Shown after the drawer, so it sits above everything else; both dismiss paths only clear the
    // flag, and only LogoutButton calls model.logout.
    if (showLogoutConfirm.value) {
        AlertDialog(
            onDismissRequest = { dismissLogoutConfirm(showLogoutConfirm) },
            title = { Text("Log out?") },
            text = { OfflineWarningText(pending) },
            confirmButton = { LogoutButton(model, showLogoutConfirm) },
            dismissButton = { TextButton(onClick = { dismissLogoutConfirm(showLogoutConfirm) }) { Text("Cancel") } },
        )
    }
}

/**
 * The widgets' routes: home, groceries, list, scan, scan:purchase, scan:consume, today, recipes,
 * vehicles, vehicle:ID, meters, meter:ID.
 */
internal fun openRoute(route: String, dest: MutableState<Dest>, stack: MutableState<List<String>>, scan: ScanViewModel) {
    // Conditions are tested top to bottom and the first match wins; any unrecognised route lands
    // on Home with an empty stack. Example: "vehicle:42" selects Vehicles with the stack
    // ["vehicle:42"], so the body opens VehicleDetailScreen for id "42" and Back returns to the
    // vehicle list.
    when {
        route == "groceries" -> go(dest, stack, Dest.Groceries)
        route == "list" -> go(dest, stack, Dest.ShoppingList)
        // Both spellings choose purchase mode; the mode is set before navigating so ScanScreen
        // opens in it.
        route == "scan" || route == "scan:purchase" -> { scan.setMode(ScanMode.Purchase); go(dest, stack, Dest.Scan) }
        route == "scan:consume" -> { scan.setMode(ScanMode.Consume); go(dest, stack, Dest.Scan) }
        // Opens the meal plan destination with "today" already stacked, so the body shows
        // TodayScreen and Back drops to the full meal plan.
        route == "today" -> go(dest, stack, Dest.MealPlan, "today")
        route == "recipes" -> go(dest, stack, Dest.Recipes)
        route == "vehicles" -> go(dest, stack, Dest.Vehicles)
        // The whole route, prefix included, becomes the only stack entry; mainScaffoldBody strips
        // the prefix again to get the id.
        route.startsWith("vehicle:") -> go(dest, stack, Dest.Vehicles, route)
        route == "meters" -> go(dest, stack, Dest.Meters)
        route.startsWith("meter:") -> go(dest, stack, Dest.Meters, route)
        else -> go(dest, stack, Dest.Home)
    }
}

/** The page for the current destination, or the sub-page on top of the stack. */
@Composable
internal fun mainScaffoldBody(
    backStack_state: MutableState<List<String>>,
    vehiclesVm: VehiclesViewModel,
    snackbarHostState: SnackbarHostState,
    metersVm: MetersViewModel,
    recipesVm: RecipesViewModel,
    communityVm: CommunityViewModel,
    uiState: UiState,
    stockVm: StockViewModel,
    scanVm: ScanViewModel,
    currentDest_state: MutableState<Dest>,
    appVm: AppViewModel,
    listsVm: ListsViewModel,
    app: PantryApp,
    permission: ManagedActivityResultLauncher<String, Boolean>,
    remindersOn_state: MutableState<Boolean>,
    showSyncDialog_state: MutableState<Boolean>,
    padding: PaddingValues,
) {
    // Property delegates over the shared holders, so assignments like stack = … write straight
    // into the state that MainScaffold, the drawer and the back handlers read.
    var stack by backStack_state
    var current by currentDest_state
    // padding is the Scaffold's inner padding; since contentWindowInsets is zero it contains no
    // system-bar insets.
    Column(modifier = Modifier.padding(padding).fillMaxSize()) {
            // Non-null top means a sub-screen is shown instead of the current destination.
            val sub = stack.lastOrNull()
            // Same effect as pop, handed to every sub-screen as its onBack.
            val backFromSub = { stack = stack.dropLast(1) }
            when {
                // On finish the wizard's entry is replaced, not stacked, so Back from the new
                // meter skips the completed wizard. Example: ["meter-new"] with id 7 becomes
                // ["meter:7"], and Back then shows the meter list.
                sub == "meter-new" -> MeterWizardScreen(metersVm, snackbarHostState, onBack = backFromSub) { id -> stack = stack.dropLast(1) + "meter:$id" }
                // removePrefix hands the detail screen the bare id, e.g. "meter:7" gives "7".
                sub?.startsWith("meter:") == true -> MeterDetailScreen(metersVm, sub.removePrefix("meter:"), snackbarHostState, onBack = backFromSub)
                // The list is reloaded before the detail opens, so the new vehicle is already
                // listed when Back returns to it; the wizard's second callback argument is
                // ignored.
                sub == "vehicle-new" -> VehicleWizardScreen(vehiclesVm, snackbarHostState, onBack = backFromSub) { id, _ -> vehiclesVm.loadList(); stack = stack.dropLast(1) + "vehicle:$id" }
                sub?.startsWith("vehicle:") == true -> VehicleDetailScreen(vehiclesVm, sub.removePrefix("vehicle:"), snackbarHostState, onBack = backFromSub)
                // Same replace-on-finish rule as the meter wizard: the import page turns into the
                // imported recipe's detail page.
                sub == "recipe-import" -> RecipeImportScreen(recipesVm, snackbarHostState, onBack = backFromSub) { id -> stack = stack.dropLast(1) + "recipe:$id" }
                // The new recipe's page replaces the wizard, and the recipe list reload follows
                // the stack change.
                sub == "recipe-wizard" -> RecipeWizardScreen(recipesVm, snackbarHostState, onBack = backFromSub) { id, _ -> stack = stack.dropLast(1) + "recipe:$id"; recipesVm.loadList() }
                // Opening the meal plan pushes on top of the recipe, so Back returns to it; the
                // trailing lambda pushes a community page for the given slug the same way.
                sub?.startsWith("recipe:") == true -> RecipeDetailScreen(recipesVm, sub.removePrefix("recipe:"), snackbarHostState, onBack = backFromSub,
                    onOpenMealPlan = { stack = stack + "mealplan" }) { slug -> stack = stack + "community:$slug" }
                // Opening an entry replaces this page with the given route string; onOpenShopping
                // jumps to the shopping-list destination and clears the whole stack.
                sub == "mealplan" -> MealPlanScreen(recipesVm, snackbarHostState, onBack = backFromSub,
                    onOpenMealPlan = { id -> stack = stack.dropLast(1) + id },
                    onOpenShopping = { go(currentDest_state, backStack_state, Dest.ShoppingList) })
                // Same replace-top rule as the stacked meal plan, so Back from an opened entry
                // skips TodayScreen.
                sub == "today" -> TodayScreen(recipesVm, snackbarHostState, onBack = backFromSub,
                    onOpenMealPlan = { id -> stack = stack.dropLast(1) + id })
                // The stacked community list; choosing a recipe pushes its detail page above the
                // list.
                sub == "community" -> CommunityScreen(communityVm, snackbarHostState, onBack = backFromSub) { slug -> stack = stack + "community:$slug" }
                // Saving or opening the user's own copy replaces this page, so Back skips it. A
                // "community-save:" entry never reaches this branch because the character after
                // "community" there is a hyphen, not a colon.
                sub?.startsWith("community:") == true -> CommunityDetailScreen(communityVm, sub.removePrefix("community:"), snackbarHostState, onBack = backFromSub,
                    onSave = { slug -> stack = stack.dropLast(1) + "community-save:$slug" },
                    onOpenMine = { id -> stack = stack.dropLast(1) + "recipe:$id" })
                // Reloads the recipe list, then shows the saved recipe in place of the save page.
                sub?.startsWith("community-save:") == true -> CommunitySaveScreen(communityVm, sub.removePrefix("community-save:"), snackbarHostState, onBack = backFromSub) { id -> recipesVm.loadList(); stack = stack.dropLast(1) + "recipe:$id" }
                // Unknown route: clear the stack.
                sub != null -> LaunchedEffect(sub, ClearStackAction(backStack_state))
                // Reached only with an empty stack. onScan sets mode, destination and stack
                // directly, the same result as go with Dest.Scan; the service and meter shortcuts
                // enter their destination with one detail page stacked, so Back lands on that
                // list.
                current == Dest.Home -> DashboardScreen(
                    state = uiState,
                    stockViewModel = stockVm,
                    snackbarHostState = snackbarHostState,
                    onScan = { mode -> scanVm.setMode(mode); current = Dest.Scan; stack = emptyList() },
                    onOpenStock = { go(currentDest_state, backStack_state, Dest.Groceries) },
                    onOpenShopping = { go(currentDest_state, backStack_state, Dest.ShoppingList) },
                    onOpenServices = { id -> current = Dest.Vehicles; stack = listOf("vehicle:$id") },
                    onOpenMeters = { id -> current = Dest.Meters; stack = listOf("meter:$id") },
                    onOpenMeals = { go(currentDest_state, backStack_state, Dest.MealPlan, "today") },
                    onAcceptInvite = AcceptInviteReference(appVm),
                    onDeclineInvite = DeclineInviteReference(appVm),
                )
                current == Dest.Sync -> WaitingToSyncScreen(
                    snackbarHostState = snackbarHostState,
                )
                // The reminders switch asks for POST_NOTIFICATIONS when turned on (setReminders).
                current == Dest.Profile -> {
                    // The switch change goes through setReminders, which may raise the
                    // POST_NOTIFICATIONS request; onOpenSync resets the stack like the drawer
                    // does.
                    ProfileScreen(
                        viewModel = appVm,
                        uiState = uiState,
                        snackbarHostState = snackbarHostState,
                        remindersOn = remindersOn(remindersOn_state),
                        onRemindersChange = { on -> setReminders(appVm, permission, remindersOn_state, on) },
                        pendingPosts = queuedOps(),
                        onOpenSync = {
                            go(currentDest_state, backStack_state, Dest.Sync)
                        },
                    )
                }
                // Destinations without sub-pages render their screen directly; Back from them goes
                // Home through the second back handler.
                current == Dest.Groceries -> StockScreen(stockVm, snackbarHostState)
                current == Dest.ShoppingList -> ListsScreen(listsVm, snackbarHostState)
                current == Dest.Scan -> ScanScreen(scanVm, snackbarHostState)
                // Adding pushes the "meter-new" page that the when above maps to
                // MeterWizardScreen; opening pushes "meter:<id>" for MeterDetailScreen.
                current == Dest.Meters -> MetersScreen(metersVm, snackbarHostState,
                    onAdd = { metersVm.startWizard(); stack = stack + "meter-new" },
                    onOpen = { id -> stack = stack + "meter:$id" })
                // Mirrors the meters branch with "vehicle-new" and "vehicle:<id>" routes.
                current == Dest.Vehicles -> VehiclesScreen(vehiclesVm, snackbarHostState,
                    onAdd = { vehiclesVm.startWizard(); stack = stack + "vehicle-new" },
                    onOpen = { id -> stack = stack + "vehicle:$id" })
                // Every callback pushes onto the stack, so each recipe sub-page returns to this
                // list on Back.
                current == Dest.Recipes -> RecipesScreen(recipesVm, snackbarHostState,
                    onOpen = { id -> stack = stack + "recipe:$id" },
                    onImport = { stack = stack + "recipe-import" },
                    onMealPlan = { stack = stack + "mealplan" },
                    onToday = { stack = stack + "today" },
                    onCommunity = { stack = stack + "community" },
                    onAdd = { recipesVm.startWizard(); stack = stack + "recipe-wizard" })
                // Unlike the stacked meal plan branch, opening an entry here pushes rather than
                // replaces, since there is no meal plan sub-page to remove.
                current == Dest.MealPlan -> MealPlanScreen(recipesVm, snackbarHostState,
                    onOpenMealPlan = { id -> stack = stack + id },
                    onOpenShopping = { go(currentDest_state, backStack_state, Dest.ShoppingList) })
                // The same screen as the stacked community branch, but with no onBack; at this
                // level Back is handled by the Home back handler.
                current == Dest.Community -> CommunityScreen(communityVm, snackbarHostState, onBack = null,
                    onOpen = { slug -> stack = stack + "community:$slug" })
                else -> Unit
            }
    }
}

// Dashboard screen: a lazy list of invitations, counts, services, meters and today's meals.
@Composable
private fun DashboardScreen(
    state: UiState,
    stockViewModel: StockViewModel,
    snackbarHostState: SnackbarHostState,
    onScan: (ScanMode) -> Unit,
    onOpenStock: () -> Unit,
    onOpenShopping: () -> Unit,
    onOpenServices: (String) -> Unit,
    onOpenMeters: (String) -> Unit,
    onOpenMeals: () -> Unit,
    onAcceptInvite: (MyInvitationDto) -> Unit,
    onDeclineInvite: (MyInvitationDto) -> Unit,
) {
    // Collected with lifecycle awareness, so collection pauses while the UI is below STARTED.
    val stockState by stockViewModel.state.collectAsStateWithLifecycle()
    // Keyed on Unit: refreshes once each time the dashboard enters composition, e.g. on every
    // return to Home; the toolbar button repeats it on demand.
    LaunchedEffect(Unit) { stockViewModel.refreshDashboard() }
    StockMessages(stockViewModel, snackbarHostState)

    // dashboard is null until data has loaded; each section below has its own fallback for that
    // case.
    val dashboard = stockState.dashboard
    val c = dashboard?.counts
    // Falls back to "HiveMate" when no home or name is loaded; the drawer header uses the same
    // fallback.
    val homeName = state.home?.home?.name ?: "HiveMate"

    TabScaffold(
        title = homeName,
        snackbarHostState = snackbarHostState,
        actions = {
            IconButton(onClick = { stockViewModel.refreshDashboard() }) {
                Icon(Icons.Default.Refresh, contentDescription = "Refresh")
            }
        },
        emoji = "🏠",
    ) {
        // The 96 dp bottom padding lets the last card scroll clear of the extended scan button
        // that floats on Home.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 96.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The header item is always present but draws nothing while there are no invitations.
            item { invitesHeader(state, this) }
            // Keys must be unique within the LazyColumn and Compose throws on duplicates; the
            // "invite-" prefix keeps invitation keys distinct from any other string keys.
            items(state.myInvites, key = { invitationKey(it) }) { invitation ->
                invitationRow(invitation, onAcceptInvite, onDeclineInvite, this)
            }
            // c may be null while loading; CountTile then shows 0 for every tile.
            item { countsRow(c, onOpenStock, this) }
            item { countsActions(c, onOpenStock, onOpenShopping, this) }
            item { scanPrompt(onScan, this) }
            item { countsHeader(c, this) }

            // Services and meters only appear when the dashboard has any.
            val services = dashboard?.services ?: emptyList()
            // Services and meters each add their item only for a non-empty list; a null dashboard
            // counts as empty.
            if (services.isNotEmpty()) {
                item { servicesSection(services, onOpenServices, this) }
            }
            val meters = dashboard?.meters ?: emptyList()
            if (meters.isNotEmpty()) {
                item { metersSection(meters, onOpenMeters, this) }
            }
            // Unlike services and meters, this item appears even for an empty list, where it shows
            // a planning prompt; only a null todayMeals hides it.
            dashboard?.todayMeals?.let { todayMeals ->
                item { mealsSection(todayMeals, onOpenMeals, this) }
            }
        }
    }
}

// ---- Dashboard sections (one lazy item each) ---------------------------------------------------

@Composable
internal fun invitesHeader(state: UiState, scope: LazyItemScope) {
    // Only the title is conditional; the item slot itself always stays in the list.
    if (state.myInvites.isNotEmpty()) SectionTitle("✉️ Invitations for you")
}

/**
 * Example: an invitation with id 12 gets the key "invite-12".
 */
internal fun invitationKey(invite: MyInvitationDto): Any = "invite-${invite.id}"

@Composable
internal fun invitationRow(
    invitation: MyInvitationDto,
    onAcceptInvite: (MyInvitationDto) -> Unit,
    onDeclineInvite: (MyInvitationDto) -> Unit,
    scope: LazyItemScope,
) {
    // The accept and decline actions are remembered per callback and invitation, so InviteCard
    // receives the same objects across recompositions until either input changes.
    InviteCard(
        invitation,
        remember(onAcceptInvite, invitation) { AcceptInviteAction(onAcceptInvite, invitation) },
        remember(onDeclineInvite, invitation) { DeclineInviteAction(onDeclineInvite, invitation) },
    )
}

/** Expired and expiring tiles share one click handler. */
@Composable
internal fun countsRow(c: DashboardCounts?, onOpenStock: () -> Unit, scope: LazyItemScope) {
                // Both tiles weigh 1f, so each takes half of the row after the 10 dp gap.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // While the counts are null, every tile gets a null count.
                    CountTile(
                        modifier = Modifier.weight(1f),
                        badge = "🗑️",
                        label = "Expired",
                        count = c?.expired,
                        color = Color(0xFFFBE3DF),
                        onClick = onOpenStock,
                    )
                    CountTile(
                        modifier = Modifier.weight(1f),
                        badge = "⏳",
                        label = "Expiring",
                        count = c?.soon,
                        color = Color(0xFFFFF3DC),
                        onClick = onOpenStock,
                    )
                }
}

@Composable
internal fun countsActions(c: DashboardCounts?, onOpenStock: () -> Unit, onOpenShopping: () -> Unit, scope: LazyItemScope) {
                // Same layout as countsRow; here the second tile opens the shopping list instead
                // of stock.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    CountTile(
                        modifier = Modifier.weight(1f),
                        badge = "📉",
                        label = "Running low",
                        count = c?.belowMin,
                        color = Color(0xFFF0E8DA),
                        onClick = onOpenStock,
                    )
                    CountTile(
                        modifier = Modifier.weight(1f),
                        badge = "🛒",
                        label = "On the list",
                        count = c?.shoppingList,
                        color = Color(0xFFE3F1E7),
                        onClick = onOpenShopping,
                    )
                }
}

@Composable
internal fun scanPrompt(onScanMode: (ScanMode) -> Unit, scope: LazyItemScope) {
    // Both buttons weigh 1f and are 52 dp tall, so they share the row equally; each passes its
    // ScanMode to onScanMode, which on Home sets the mode and switches to Scan.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("🛒 Shopping", fontWeight = FontWeight.Bold)
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    Button(
                        onClick = { onScanMode(ScanMode.Purchase) },
                        modifier = Modifier.weight(1f).height(52.dp),
                    ) { androidx.compose.material3.Icon(Icons.Filled.CameraAlt, null); Spacer(Modifier.width(6.dp)); Text("Scan a purchase") }
                    androidx.compose.material3.FilledTonalButton(
                        onClick = { onScanMode(ScanMode.Consume) },
                        modifier = Modifier.weight(1f).height(52.dp),
                    ) { Text("I used something") }
                }
    }
}

@Composable
internal fun countsHeader(c: DashboardCounts?, scope: LazyItemScope) {
            // Missing counts read as zero, e.g. null counts show "0 products at home" with the
            // worth formatted by rand from 0 cents.
            Text("💰 ${c?.inStock ?: 0} products at home · worth about ${rand(c?.valueCents ?: 0L)}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
}

@Composable
internal fun servicesSection(serviceDue: List<ServiceDueDto>, onVehicle: (String) -> Unit, scope: LazyItemScope) {
                // One TileLine per service entry, in the order the dashboard supplies.
                InfoTile("🔧", "Vehicle services due") {
                    serviceDue.forEach { d ->
                        val rem = d.remaining?.ifBlank { null }
                        // A blank remaining becomes null, and listOfNotNull drops it along with
                        // any null vehicle or item. Example: vehicle "Blue", item "Oil", remaining
                        // "" gives "Blue · Oil". The first dot colour is used only when status
                        // equals "due", any other status gets the second, and without a vehicleId
                        // the line is not clickable.
                        TileLine(
                            text = listOfNotNull(d.vehicle, d.item, rem).joinToString(" · "),
                            dot = Color(if (d.status == "due") 0xFFC0392B else 0xFFE6A23C),
                            onClick = d.vehicleId?.let { id -> { onVehicle(id) } },
                        )
                    }
                }
}

@Composable
internal fun metersSection(meterInsights: List<MeterDayDto>, onMeter: (String) -> Unit, scope: LazyItemScope) {
                // One line per meter, built from a list that always starts with the rate or a
                // placeholder.
                InfoTile("⚡", "Consumption per day") {
                    meterInsights.forEach { m ->
                        val parts = mutableListOf(
                            m.avgPerDay?.let { "${fmt1(it)} ${m.unit.orEmpty()}/day".trim() } ?: "not enough readings yet",
                        )
                        // Cost and days-left parts are added only when present. Example: name
                        // "Water", avgPerDay 0.456, unit "kL", daysLeft 12, no cost gives "Water ·
                        // 0.5 kL/day · 12 days left"; a null avgPerDay puts "not enough readings
                        // yet" in the first slot.
                        m.costPerDayCents?.let { parts.add("~${rand(it)}/day") }
                        m.daysLeft?.let { parts.add("$it days left") }
                        // Every meter line is clickable, has no dot and passes m.id to onMeter.
                        TileLine(
                            text = "${m.name ?: "Meter"} · ${parts.joinToString(" · ")}",
                            dot = null,
                            onClick = { onMeter(m.id) },
                        )
                    }
                }
}

@Composable
internal fun mealsSection(todayMeals: List<MealPlanEntryDto>, onSeePlan: () -> Unit, scope: LazyItemScope) {
    // Delegates to the LazyItemScope extension, which needs the item scope as its receiver.
    scope.dashboardTodayItem(todayMeals, onSeePlan)
}

// Drawer sheet: home name, one item per destination and a log-out entry.
@Composable
private fun ColumnScope.DrawerContent(
    dest: MutableState<Dest>,
    backstack: MutableState<List<String>>,
    pending: State<List<QueuedOp>>,
    ui: UiState,
    scan: ScanViewModel,
    showLogoutConfirm: MutableState<Boolean>,
    drawer: MutableState<Boolean>,
) {
    // Scrolls vertically so every entry stays reachable on short screens, and pads the bottom by
    // the navigation-bar inset.
    Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).navigationBarsPadding().padding(horizontal = 12.dp).padding(bottom = 12.dp)) {
        Text(ui.home?.home?.name ?: "HiveMate", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.padding(start = 16.dp, bottom = 8.dp))
        // Dest.entries follows the enum's declaration order, which becomes the drawer order. Each
        // tap closes the drawer through the flag and resets the stack with go, and the Scan entry
        // first selects purchase mode. The Sync label gets the queue size appended, e.g. three
        // queued ops add " (3)".
        Dest.entries.forEach { d ->
            NavigationDrawerItem(
                selected = dest.value == d,
                onClick = { drawer.value = false; if (d == Dest.Scan) scan.setMode(ScanMode.Purchase); go(dest, backstack, d) },
                icon = { Text(d.emoji, fontSize = 20.sp) },
                label = { val s = if (d == Dest.Sync && pending.value.isNotEmpty()) " (${pending.value.size})" else ""; Text(d.label + s) },
                colors = NavigationDrawerItemDefaults.colors(
                    selectedContainerColor = MaterialTheme.colorScheme.primary,
                    selectedIconColor = Ink, selectedTextColor = Ink,
                ),
                modifier = Modifier.height(48.dp),
            )
        }
        // Separates the destinations from the log-out entry.
        HorizontalDivider(modifier = Modifier.padding(vertical = 6.dp))
        // Log out
        NavigationDrawerItem(
            selected = false,
            onClick = { drawer.value = false; showLogoutConfirm.value = true },
            icon = { Text("↪") },
            label = { Text("Log out") },
            modifier = Modifier.height(48.dp),
        )
    }
}

/**
 * Both the Cancel button and a tap outside the dialog go through here.
 */
private fun dismissLogoutConfirm(showLogoutConfirm: MutableState<Boolean>) { showLogoutConfirm.value = false }

@Composable
private fun OfflineWarningText(pending: State<List<QueuedOp>>) {
    // Example: two queued ops give "2 offline change(s) have not synced yet and will be lost."; an
    // empty queue shows the sign-in note instead.
    Text(if (pending.value.isNotEmpty()) "${pending.value.size} offline change(s) have not synced yet and will be lost." else "You can sign in again at any time.")
}

@Composable
private fun LogoutButton(model: AppViewModel, showLogoutConfirm: MutableState<Boolean>) {
    // Closes the dialog before logging out.
    TextButton(onClick = { showLogoutConfirm.value = false; model.logout() }) { Text("Log out") }
}

// Dashboard tile listing today's planned meals; every row opens the plan.
@Composable
internal fun LazyItemScope.dashboardTodayItem(today: List<MealPlanEntryDto>, onSeePlan: () -> Unit) {
    InfoTile("\uD83C\uDF72", "Today's meals") {
        // An empty list shows a single prompt line that opens the plan.
        if (today.isEmpty()) {
            TileLine("Nothing planned today - tap to plan a meal ›", null, onSeePlan)
        } else {
            for (entry in today) {
                // The whole row is clickable but leads to the plan as a whole, not to that meal.
                Row(
                    Modifier.fillMaxWidth().clickable(onClick = onSeePlan).padding(vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Uses the same emoji as the tile header when the entry has none.
                    Thumb(entry.photoUrl, 36.dp, emoji = entry.emoji ?: "\uD83C\uDF72")
                    Spacer(Modifier.width(10.dp))
                    Column(Modifier.weight(1f)) {
                        // Label fallback: mealLabel first, else meal with its first letter
                        // upper-cased (e.g. "dinner" gives "Dinner"), else empty text.
                        Text(
                            entry.mealLabel ?: entry.meal?.replaceFirstChar { it.uppercase() } ?: "",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        Text(entry.title ?: "", style = MaterialTheme.typography.bodyMedium, maxLines = 1,
                            overflow = TextOverflow.Ellipsis)
                    }
                    // The tick shows only when cooked is exactly true; null and false both show
                    // nothing.
                    if (entry.cooked == true) Text("✓", color = Color(0xFF24613D), fontWeight = FontWeight.Bold)
                }
            }
            // After the meals, a closing line also links to the plan.
            TileLine("See today's plan ›", null, onSeePlan)
        }
    }
}

/**
 * Values of 100 and above drop their fraction by truncation, not rounding; smaller ones get one
 * decimal under Locale.US, so the separator is always a dot. Example: 123.9 gives "123", 12.34
 * gives "12.3".
 */
private fun fmt1(v: Double): String =
    if (v >= 100) "${v.toLong()}" else "%.1f".format(Locale.US, v)

/**
 * Full-width card with an icon/label header above the given content.
 */
@Composable
private fun InfoTile(icon: String, label: String, content: @Composable () -> Unit) {
    // Full-width card whose inner padding comes from the LocalSpacing md token, with 6 dp between
    // header and rows.
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(LocalSpacing.current.md), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // The icon and label share one text, separated by two spaces.
            Text("$icon  $label", style = MaterialTheme.typography.titleSmall)
            content()
        }
    }
}

/** Card body of an info tile: emoji badge and bold title, followed by the tile's content. */
@Composable
private fun InfoTileBody(
    emoji: String,
    title: String,
    content: @Composable () -> Unit,
) {
  // Uses fixed 16 by 12 dp padding rather than the spacing token; the header row is an emoji
  // badge, a 10 dp gap and the bold title in Ink.
  Column(
      modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
  ) {
    Row(verticalAlignment = Alignment.CenterVertically) {
      EmojiBadge(emoji, 32.dp)
      Spacer(Modifier.width(10.dp))
      Text(
          title,
          style = MaterialTheme.typography.titleSmall,
          fontWeight = FontWeight.Bold,
          color = Ink,
      )
    }
    Column(
        Modifier.padding(top = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
      content()
    }
  }
}

/** Single-line row of a tile, optionally clickable and led by a coloured dot. */
@Composable
private fun TileLine(text: String, dot: Color?, onClick: (() -> Unit)?) {
  // Clickable is added only when onClick exists, so lines without a target get no ripple or click
  // semantics; padding comes after clickable, so the touch area includes it.
  val mod = Modifier.fillMaxWidth()
  val withClick = if (onClick != null) mod.clickable(onClick = onClick) else mod
  Row(
      modifier = withClick.padding(vertical = 6.dp),
      verticalAlignment = Alignment.CenterVertically,
  ) {
    if (dot != null) {
      // An 8 dp circle with an 8 dp end gap; with no dot the text starts at the row's edge.
      Box(modifier = Modifier.padding(end = 8.dp).size(8.dp).background(dot, CircleShape))
    }
    // Long text is cut to one line with an ellipsis.
    Text(text, style = MaterialTheme.typography.bodyMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
  }
}

/**
 * Assigns the destination as given; the stack is left to the caller, as go does next.
 */
private fun setDestination(state: MutableState<Dest>, dest: Dest) { state.value = dest }
/**
 * Assigns the given list as-is; callers build the new list themselves.
 */
internal fun setBackStack(state: MutableState<List<String>>, list: List<String>) { state.value = list }
/**
 * Reads the current queue list from the state.
 */
private fun queuedOps(state: State<List<QueuedOp>>): List<QueuedOp> = state.value
/**
 * Performs the same assignment as setBackStack.
 */
internal fun replaceBackStack(state: MutableState<List<String>>, list: List<String>) { state.value = list }
@Composable
private fun CountTile(
    badge: String,
    label: String,
    count: Int?,
    color: Color,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // The caller's modifier, carrying the row weight, gets clickable appended, so the whole card
    // opens the target.
    Card(
        modifier = modifier.clickable(onClick = onClick),
    ) {
        // The colour is drawn as a 12 dp rounded background inside the card, before the 14 dp
        // padding.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(color, RoundedCornerShape(12.dp))
                .padding(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                // A null count shows "0", so a count that has not loaded yet looks the same as
                // zero.
                Text(
                    text = count?.toString() ?: "0",
                    style = MaterialTheme.typography.headlineMedium,
                    fontWeight = FontWeight.Bold,
                    color = Ink,
                )
                Text(label, color = Ink, style = MaterialTheme.typography.bodyMedium, maxLines = 1)
            }
            Text(badge, fontSize = 28.sp)
        }
    }
}

/**
 * Returns the current stock state held by the collected State.
 */
private fun stockState(state: State<za.co.galbetro.pantry.ui.stock.StockState>): za.co.galbetro.pantry.ui.stock.StockState = state.value
