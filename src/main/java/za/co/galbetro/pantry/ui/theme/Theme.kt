/*
 * Builds a light Material 3 colour scheme from a small palette and applies it through PantryTheme,
 * which wraps composable content in MaterialTheme.
 */
package za.co.galbetro.pantry.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val Honey = Color(0xFFF5A623)
val HoneyDark = Color(0xFFD98A0B)
val Ink = Color(0xFF2B2118)
val Cream = Color(0xFFFFF8EC)
val Comb = Color(0xFFFFE8B3)
/**
 * Same value as Honey, so anything using BrandColor gets Honey's colour.
 */
val BrandColor = Honey

/**
 * Text on primary, on the containers, on the background and on the surface uses Ink. Secondary is
 * Ink itself, so its content colour is white.
 */
private val LightColors: ColorScheme = lightColorScheme(
    primary = BrandColor,
    onPrimary = Ink,
    primaryContainer = Comb,
    onPrimaryContainer = Ink,
    secondary = Ink,
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFF0E8DA),
    onSecondaryContainer = Ink,
    background = Cream,
    onBackground = Ink,
    surface = Color.White,
    onSurface = Ink,
    surfaceVariant = Color(0xFFF6EFE3),
    onSurfaceVariant = Color(0xFF5C4A36),
    error = Color(0xFFB3261E),
)

@Composable
fun PantryTheme(content: @Composable () -> Unit) {
    // Only colorScheme is set, so typography and shapes keep MaterialTheme's defaults.
    MaterialTheme(
        colorScheme = LightColors,
        content = content,
    )
}
