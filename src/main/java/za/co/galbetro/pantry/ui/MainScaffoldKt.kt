package za.co.galbetro.pantry.ui

import android.Manifest
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import za.co.galbetro.pantry.PantryApp
import za.co.galbetro.pantry.ui.lists.ListsScreen
import za.co.galbetro.pantry.ui.lists.ListsViewModel
import za.co.galbetro.pantry.ui.modules.CommunityDetailScreen
import za.co.galbetro.pantry.ui.modules.CommunitySaveScreen
import za.co.galbetro.pantry.ui.modules.CommunityScreen
import za.co.galbetro.pantry.ui.modules.CommunityViewModel
import za.co.galbetro.pantry.ui.modules.MealPlanScreen
import za.co.galbetro.pantry.ui.modules.MeterDetailScreen
import za.co.galbetro.pantry.ui.modules.MeterWizardScreen
import za.co.galbetro.pantry.ui.modules.MetersScreen
import za.co.galbetro.pantry.ui.modules.MetersViewModel
import za.co.galbetro.pantry.ui.modules.RecipeDetailScreen
import za.co.galbetro.pantry.ui.modules.RecipeImportScreen
import za.co.galbetro.pantry.ui.modules.RecipeWizardScreen
import za.co.galbetro.pantry.ui.modules.RecipesScreen
import za.co.galbetro.pantry.ui.modules.RecipesViewModel
import za.co.galbetro.pantry.ui.modules.TodayScreen
import za.co.galbetro.pantry.ui.modules.VehicleDetailScreen
import za.co.galbetro.pantry.ui.modules.VehicleWizardScreen
import za.co.galbetro.pantry.ui.modules.VehiclesScreen
import za.co.galbetro.pantry.ui.modules.VehiclesViewModel
import za.co.galbetro.pantry.ui.scan.ScanScreen
import za.co.galbetro.pantry.ui.scan.ScanViewModel
import za.co.galbetro.pantry.ui.stock.StockScreen
import za.co.galbetro.pantry.ui.stock.StockViewModel

@Composable
fun MainScaffold(app: PantryApp) {
    val uiState = app.repository.uiState.collectAsState().value
    var current by remember { mutableStateOf(Dest.Home) }
    // Sub-screen stack shown over the current destination (last entry = visible route).
    var stack by remember { mutableStateOf(listOf<String>()) }

    // This requires app.repository to be a FirebaseRepository, or the cast throws. The vehicles
    // and meters models below also require its uid to be non-null.
    val recipesVm: RecipesViewModel =
        viewModel(factory = viewModelFactory { initializer { RecipesViewModel(RecipeRepository(), (app.repository as FirebaseRepository).uid) } })
    val listsVm: ListsViewModel = viewModel()
    // Items waiting to be synced.
    var pendingPosts by remember { mutableStateOf(listOf<String>()) }
    val appVm: AppViewModel = viewModel()
    val vehiclesVm: VehiclesViewModel =
        viewModel(factory = viewModelFactory { initializer { VehiclesViewModel((app.repository as FirebaseRepository).uid!!) } })
    val vehicles by vehiclesVm.vehicles.collectAsState()
    val metersVm: MetersViewModel =
        viewModel(factory = viewModelFactory { initializer { MetersViewModel((app.repository as FirebaseRepository).uid!!) } })
    val stockVm: StockViewModel =
        viewModel(factory = viewModelFactory { initializer { StockViewModel(app.repository, OcrService()) } })
    val scanVm: ScanViewModel = viewModel()
    val communityVm: CommunityViewModel = viewModel()
    val snackbarHostState = remember { SnackbarHostState() }
    var biometricLockEnabled by remember { mutableStateOf(false) }
    var openedFromProfile by remember { mutableStateOf(false) }
    // Fine and coarse location are requested together. A single grant is enough to ask for the
    // current location. If every permission is denied, nothing happens.
    val locationLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions(),
    ) { results ->
        if (results.any { it.value }) appVm.requestCurrentLocation()
    }
    // Surface the most recent action error to the snackbar whenever one is set.
    LaunchedEffect(uiState.actionError) {
        // showSnackbar suspends until the snackbar is dismissed or times out. Only then is the
        // error cleared. Clearing it changes the effect key, so a later error, even with the same
        // text, shows again.
        uiState.actionError?.let {
            snackbarHostState.showSnackbar(it.asString())
            appVm.clearActionError()
        }
    }

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        snackbarHost = { SnackbarHost(snackbarHostState) },
        bottomBar = {
            NavigationBar {
                // Tapping any tab, including the one already selected, empties the stack and
                // returns to that tab's root screen.
                Dest.values().forEach { d ->
                    NavigationBarItem(
                        selected = current == d,
                        onClick = { current = d; stack = emptyList() },
                        icon = { Icon(if (current == d) d.selectedIcon else d.icon, contentDescription = d.label) },
                        label = { Text(d.label) },
                    )
                }
            }
        },
    ) { padding ->
        // Keep the content clear of the safe-drawing insets at the bottom and the sides.
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .windowInsetsPadding(
                    WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom + WindowInsetsSides.Horizontal),
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Non-null top means a sub-screen is shown instead of the current destination.
            val sub = stack.lastOrNull()
            // Pops one entry. When the stack becomes empty, the current destination's own screen
            // shows again.
            val backFromSub = { stack = stack.dropLast(1) }
            when {
                // The wizard entry is replaced rather than pushed over, so back from the new
                // vehicle's detail returns to the list and not to the finished wizard. For
                // example, ["vehicle-new"] becomes ["vehicle:42"]. The list is refreshed first so
                // it includes the new vehicle.
                sub == "vehicle-new" -> VehicleWizardScreen(vehiclesVm, snackbarHostState, onBack = backFromSub) { id, _ -> vehiclesVm.refresh(); stack = stack.dropLast(1) + "vehicle:$id" }
                sub == "meter-new" -> MeterWizardScreen(metersVm, snackbarHostState, onBack = backFromSub) { id -> stack = stack.dropLast(1) + "meter:$id" }
                sub?.startsWith("vehicle:") == true -> VehicleDetailScreen(vehiclesVm, sub.removePrefix("vehicle:"), snackbarHostState, onBack = backFromSub)
                sub?.startsWith("meter:") == true -> MeterDetailScreen(metersVm, sub.removePrefix("meter:"), snackbarHostState, onBack = backFromSub)
                sub == "recipe-import" -> RecipeImportScreen(recipesVm, snackbarHostState, onBack = backFromSub) { id -> stack = stack.dropLast(1) + "recipe:$id" }
                sub == "recipe-wizard" -> RecipeWizardScreen(recipesVm, snackbarHostState, onBack = backFromSub) { id, _ -> stack = stack.dropLast(1) + "recipe:$id"; recipesVm.refresh() }
                // The when takes the first match, so exact routes such as "vehicle-new" and
                // "recipe-wizard" are tested before the prefix routes. "community-save:" never
                // starts with "community:", so those two prefixes cannot shadow each other.
                sub?.startsWith("recipe:") == true -> RecipeDetailScreen(recipesVm, sub.removePrefix("recipe:"), snackbarHostState, onBack = backFromSub,
                    onOpenMealPlan = { stack = stack + "mealplan" }) { slug -> stack = stack.dropLast(1) + "community-save:$slug" }
                sub == "mealplan" -> MealPlanScreen(recipesVm, snackbarHostState, onBack = backFromSub,
                    onOpenMealPlan = { id -> stack = stack.dropLast(1) + id },
                    onOpenShopping = { stack = emptyList() })
                sub == "today" -> TodayScreen(recipesVm, snackbarHostState, onBack = backFromSub,
                    onOpenMealPlan = { id -> stack = stack.dropLast(1) + id },
                    onOpenMacros = { stack = emptyList() })
                sub == "community" -> CommunityScreen(communityVm, snackbarHostState, onBack = backFromSub) { slug -> stack = stack.dropLast(1) + "community-save:$slug" }
                sub?.startsWith("community:") == true -> CommunityDetailScreen(communityVm, sub.removePrefix("community:"), snackbarHostState, onBack = backFromSub,
                    onOpenCommunity = { slug -> stack = stack.dropLast(1) + "community-save:$slug" },
                    onOpenImport = { id -> stack = stack.dropLast(1) + "recipe:$id" })
                // Recipes are refreshed before the detail opens so the saved copy is loaded. The
                // save screen is replaced, so back skips it.
                sub?.startsWith("community-save:") == true -> CommunitySaveScreen(communityVm, sub.removePrefix("community-save:"), snackbarHostState, onBack = backFromSub) { id -> recipesVm.refresh(); stack = stack.dropLast(1) + "recipe:$id" }
                // Unknown route: clear the stack.
                sub != null -> LaunchedEffect(sub) { stack = emptyList() }
                current == Dest.Home -> DashboardScreen(
                    uiState = uiState,
                    stockViewModel = stockVm,
                    snackbarHostState = snackbarHostState,
                    onScan = { mode -> scanVm.setMode(mode); current = Dest.Scan; stack = emptyList() },
                    onOpenVehicle = { current = Dest.Vehicles; stack = emptyList() },
                    onOpenMeter = { current = Dest.Meters; stack = emptyList() },
                    onOpenRecipe = { id -> current = Dest.Recipes; stack = listOf("recipe:$id") },
                    onOpenMealPlan = { id -> current = Dest.MealPlan; stack = if (id.isEmpty()) emptyList() else listOf(id) },
                    onOpenToday = { stack = listOf("today") },
                    onRetry = appVm::reloadGroceries,
                    onDismissError = appVm::clearActionError,
                )
                current == Dest.Groceries -> StockScreen(model = stockVm, snackbarHostState = snackbarHostState)
                current == Dest.Scan -> ScanScreen(model = scanVm, snackbarHostState = snackbarHostState)
                current == Dest.ShoppingList -> ListsScreen(model = listsVm, snackbarHostState = snackbarHostState)
                // The wizard state is reset before the push, so each new vehicle starts from an
                // empty wizard.
                current == Dest.Vehicles -> VehiclesScreen(vehiclesVm, snackbarHostState,
                    onAdd = { vehiclesVm.resetWizard(); stack = stack + "vehicle-new" },
                    onOpen = { id -> stack = stack + "vehicle:$id" })
                // The wizard state is reset before the push, so each new meter starts from an
                // empty wizard.
                current == Dest.Meters -> MetersScreen(metersVm, snackbarHostState,
                    onAdd = { metersVm.resetWizard(); stack = stack + "meter-new" },
                    onOpen = { id -> stack = stack + "meter:$id" })
                // Every action pushes onto the current stack, so back from each sub-screen lands
                // on the recipe list.
                current == Dest.Recipes -> RecipesScreen(recipesVm, snackbarHostState,
                    onOpen = { id -> stack = stack + "recipe:$id" },
                    onImport = { stack = stack + "recipe-import" },
                    onMealPlan = { stack = stack + "mealplan" },
                    onToday = { stack = stack + "today" },
                    onCommunity = { stack = stack + "community" },
                    onAdd = { recipesVm.resetWizard(); stack = stack + "recipe-wizard" })
                current == Dest.MealPlan -> MealPlanScreen(recipesVm, snackbarHostState,
                    onOpenMealPlan = { id -> stack = stack + id },
                    onOpenShopping = { stack = emptyList() })
                // This is a top-level tab with nothing to pop, so no back action is passed.
                current == Dest.Community -> CommunityScreen(communityVm, snackbarHostState, onBack = null,
                    onOpenCommunity = { slug -> stack = stack + "community:$slug" })
                // The pending list starts empty. It is only as fresh as the last call to
                // app.pendingSyncItems(), made here or from the profile screen.
                current == Dest.Sync -> WaitingToSyncScreen(
                    snackbarHostState = snackbarHostState,
                    pending = pendingPosts,
                ) {
                    // This reloads the pending items when the sync screen asks for a refresh.
                    pendingPosts = app.pendingSyncItems()
                }
                // The profile screen receives the vehicle count from the collected vehicles flow,
                // so it updates when vehicles change.
                current == Dest.Profile -> {
                    ProfileScreen(
                        viewModel = appVm,
                        uiState = uiState,
                        snackbarHostState = snackbarHostState,
                        biometricLockEnabled = biometricLockEnabled,
                        onToggleBiometricLock = { enabled ->
                            biometricLockEnabled = enabled
                            if (enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                locationLauncher.launch(arrayOf(
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                ))
                            } else {
                                appVm.setBiometricLockEnabled(enabled)
                            }
                        },
                        vehiclesCount = vehicles.size,
                        pendingPosts = pendingPosts,
                        onOpenVehicles = {
                            openedFromProfile = true
                            current = Dest.Vehicles
                            stack = emptyList()
                        },
                        onOpenSync = {
                            pendingPosts = app.pendingSyncItems()
                        },
                    )
                }
            }
        }
    }
}
