/*
 * Lists the app's destinations, pairing each with a display label, a Material icon and an emoji;
 * the label is the text to show, and it need not match the entry name, as several entries below
 * show.
 */
package za.co.galbetro.pantry.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Speed
import androidx.compose.ui.graphics.vector.ImageVector

/** App destinations, each with a label, icon and emoji. */
enum class Dest(val label: String, val icon: ImageVector, val emoji: String) {
    Home("Home", Icons.Filled.Home, "🏠"),
    Groceries("Groceries", Icons.Filled.Inventory2, "🧺"),
    Scan("Scan", Icons.Filled.QrCodeScanner, "📷"),
    /**
     * The auto-mirrored icon flips in right-to-left layouts, unlike the other icons here.
     */
    Recipes("Recipes", Icons.AutoMirrored.Filled.MenuBook, "📖"),
    MealPlan("Meal plan", Icons.Filled.CalendarMonth, "🗓️"),
    Community("Community recipes", Icons.Filled.Public, "🌍"),
    ShoppingList("Shopping list", Icons.Filled.ShoppingCart, "🛒"),
    Vehicles("Vehicles", Icons.Filled.DirectionsCar, "🚗"),
    Meters("Meters", Icons.Filled.Speed, "⚡"),
    /**
     * As its label shows, one destination covers both the profile and the subscription.
     */
    Profile("Profile & Subscription", Icons.Filled.AccountCircle, "👤"),
    /**
     * The label describes changes still waiting to sync rather than a place, which fits the upload
     * icon.
     */
    Sync("Waiting to sync", Icons.Filled.CloudUpload, "☁️"),
}
