package za.co.galbetro.pantry.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import kotlin.math.roundToLong
import za.co.galbetro.pantry.data.model.PurchaseRequest
import za.co.galbetro.pantry.data.model.ShopDto
import za.co.galbetro.pantry.ui.theme.Honey
import za.co.galbetro.pantry.ui.theme.Ink

// Building blocks shared by the screens; their fixed texts live in ComposableSingletonsCommon.

/** Spacing steps used across the screens. */
data class Spacing(val sm: Dp = 8.dp, val md: Dp = 16.dp, val lg: Dp = 24.dp)

val LocalSpacing = staticCompositionLocalOf { Spacing() }

/** Opens the navigation drawer; MainScaffold provides it. */
val LocalOpenDrawer = staticCompositionLocalOf<() -> Unit> { {} }

/** A plain icon with its description. */
@Composable
fun Icon(image: ImageVector, description: String?) {
    androidx.compose.material3.Icon(image, description)
}

/** The ☰ button that opens the drawer. */
@Composable
fun MenuButton() {
    val open = LocalOpenDrawer.current
    IconButton(onClick = open, content = ComposableSingletonsCommon.getMenuIcon())
}

@Composable
fun SectionTitle(title: String) {
    Text(title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(top = 8.dp, bottom = 2.dp))
}

@Composable
fun EmojiTitle(emoji: String, title: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        EmojiBadge(emoji, 28.dp)
        Spacer(Modifier.width(8.dp))
        Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
    }
}

/** An emoji (or short text) on a soft honey circle. */
@Composable
fun EmojiBadge(text: String, size: Dp, modifier: Modifier = Modifier) {
    Box(
        modifier.size(size).background(Honey.copy(alpha = .18f), CircleShape),
        contentAlignment = Alignment.Center,
    ) { Text(text, fontSize = (size.value * 0.5f).sp, textAlign = TextAlign.Center) }
}

/** A top-level page: ☰ drawer button, emoji title, actions, and the page's own snackbar. */
@Composable
fun TabScaffold(
    title: String,
    snackbarHostState: SnackbarHostState,
    emoji: String? = null,
    actions: @Composable RowScope.() -> Unit = {},
    content: @Composable () -> Unit,
) = SubScaffold(title, snackbarHostState, null, emoji, actions, content)

/** A page opened over a tab: back arrow (or the drawer button when [onBack] is null). */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SubScaffold(
    title: String,
    snackbar: SnackbarHostState,
    onBack: (() -> Unit)?,
    emoji: String? = null,
    actions: @Composable RowScope.() -> Unit = {},
    content: @Composable () -> Unit,
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(listOfNotNull(emoji, title).joinToString(" "), maxLines = 1) },
                navigationIcon = if (onBack != null) {
                    { IconButton(onClick = onBack, content = ComposableSingletonsCommon.getBackArrowIcon()) }
                } else {
                    ComposableSingletonsCommon.getMenuButton()
                },
                actions = actions,
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { pad -> Box(Modifier.padding(pad).fillMaxSize()) { content() } }
}

/** Shows a message in the snackbar; once it closes the message is cleared. */
@Composable
fun MessageEffect(message: String?, snackbar: SnackbarHostState, clear: () -> Unit) {
    LaunchedEffect(message) {
        if (message != null) {
            snackbar.showSnackbar(message, withDismissAction = true)
            clear()
        }
    }
}

/** Each message in the snackbar, with "Undo" while the last action can be undone. */
@Composable
fun UndoMessageEffect(message: String?, canUndo: Boolean, snackbar: SnackbarHostState, clear: () -> Unit, undo: () -> Unit, clearUndo: () -> Unit) {
    LaunchedEffect(message) {
        val text = message ?: return@LaunchedEffect
        val result = snackbar.showSnackbar(text, actionLabel = if (canUndo) "Undo" else null, withDismissAction = !canUndo,
            duration = if (canUndo) SnackbarDuration.Long else SnackbarDuration.Short)
        // Cleared once the snackbar closes; clearing earlier would end this effect.
        clear()
        if (canUndo && result == SnackbarResult.ActionPerformed) undo() else clearUndo()
    }
}

@Composable
fun CheckRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked, onChange)
        Text(label)
    }
}

/** A small rounded label; tone "ok" green, "warn" amber, anything else neutral. */
@Composable
fun StatusChip(text: String, tone: String) {
    val bg = when (tone) {
        "ok" -> Color(0xFFE3F1E7)
        "warn" -> Color(0xFFFFF3DC)
        else -> MaterialTheme.colorScheme.surfaceVariant
    }
    Surface(color = bg, contentColor = Ink, shape = RoundedCornerShape(50)) {
        Text(text, style = MaterialTheme.typography.labelSmall, modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp))
    }
}

@Composable
fun EmptyState(icon: String, title: String, sub: String, action: (@Composable () -> Unit)? = null) {
    Column(Modifier.fillMaxWidth().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(icon, fontSize = 40.sp)
        Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        Text(sub, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center)
        action?.invoke()
    }
}

/** A text field with the number keyboard. */
@Composable
fun NumberField(label: String, value: String, onChange: (String) -> Unit, modifier: Modifier = Modifier) {
    OutlinedTextField(value, onChange, modifier, label = { Text(label) }, singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
}

/** A number field that keeps what is typed ("1." on the way to "1.5"); blank counts as 0. */
@Composable
fun DecimalField(label: String, value: Double, onValue: (Double) -> Unit) {
    var text by remember { mutableStateOf(if (value == 0.0) "" else formatAmount(value)) }
    NumberField(label, text, { text = it; onValue(it.replace(',', '.').toDoubleOrNull() ?: 0.0) }, Modifier.fillMaxWidth())
}

@Composable
fun TextFieldRow(label: String, value: String, onChange: (String) -> Unit) {
    OutlinedTextField(value, onChange, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true)
}

/** One chip per (key, label), wrapping onto more lines; the selected key is highlighted. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ChoiceChips(options: List<Pair<String, String>>, selected: String?, onSelect: (String) -> Unit) {
    FlowRow(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        options.forEach { (key, label) ->
            FilterChip(selected = key == selected, onClick = { onSelect(key) }, label = { Text(label) })
        }
    }
}

/** − value unit + in steps of one (down to zero). */
@Composable
fun AmountStepper(value: Double, unit: String, onChange: (Double) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = { onChange((value - 1).coerceAtLeast(0.0)) },
            content = ComposableSingletonsCommon.getLessIcon())
        Text("${formatAmount(value)} $unit".trim(), style = MaterialTheme.typography.titleMedium)
        IconButton(onClick = { onChange(value + 1) }, content = ComposableSingletonsCommon.getMoreIcon())
    }
}

/**
 * The shop a purchase came from: the home's shops in a menu, plus "+ New shop", which switches to
 * a name field.
 */
@Composable
fun ShopPicker(
    shops: List<ShopDto>,
    selectedId: String?,
    newShop: Boolean,
    newShopName: String,
    onSelected: (String) -> Unit,
    onNewChosen: () -> Unit,
    onNameChange: (String) -> Unit,
    label: String = "Shop",
) {
    var open by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxWidth()) {
        Text(label, style = MaterialTheme.typography.labelLarge)
        Box {
            OutlinedButton(onClick = { open = true }, modifier = Modifier.fillMaxWidth()) {
                Text(if (newShop) "New shop" else shops.firstOrNull { it.id == selectedId }?.name ?: "Choose a shop")
            }
            DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
                shops.forEach { shop ->
                    DropdownMenuItem(text = { Text(shop.name ?: "") }, onClick = { open = false; onSelected(shop.id) })
                }
                DropdownMenuItem(text = ComposableSingletonsCommon.getNewShopMenuText(),
                    onClick = { open = false; onNewChosen() })
            }
        }
        if (newShop) {
            OutlinedTextField(newShopName, onNameChange, Modifier.fillMaxWidth(), singleLine = true,
                label = ComposableSingletonsCommon.getNewShopNameLabel(),
                placeholder = ComposableSingletonsCommon.getNewShopNamePlaceholder())
        }
    }
}

/** 1.0 → "1", 0.5 → "0.5", 1.25 → "1.25". */
fun formatAmount(v: Double): String =
    if (v == Math.floor(v) && !v.isInfinite()) v.toLong().toString()
    else "%.2f".format(Locale.US, v).trimEnd('0').trimEnd('.')

/** As [formatAmount]; "–" for null. */
fun Double?.formatAmount(): String = if (this == null) "–" else formatAmount(this)

/** Cents as rand: 1234 → "R 12.34". */
fun rand(cents: Long): String = "R " + "%.2f".format(Locale.US, cents / 100.0)

@JvmName("randOf")
fun Long.rand(): String = rand(this)

/** "R12,99", "12.99" or "1299" → cents; blank or unreadable → null. */
fun parseRandToCents(s: String): Long? =
    s.replace("R", "").replace(",", ".").trim().toDoubleOrNull()?.let { (it * 100.0).roundToLong() }

/**
 * A new purchase draft: the product's location, and the shop last bought at when it is still a
 * grocery shop, else the default shop; with no shops at all, straight to typing a new one.
 */
fun startPurchaseDraft(locationId: String?, shops: List<ShopDto>, lastShopId: String?): PurchaseDraft {
    val grocery = shops.filter { it.groceries != false }
    val shopId = grocery.firstOrNull { it.id == lastShopId }?.id ?: grocery.firstOrNull { it.isDefault == true }?.id
    return PurchaseDraft(locationId = locationId, shopId = shopId, newShop = shops.isEmpty())
}

/** The `stock.purchase` queue payload, with the wire keys and without nulls. */
fun PurchaseRequest.toPayload(): Map<String, Any?> = mapOf(
    "product_id" to productId,
    "amount" to amount,
    "best_before_date" to bestBeforeDate,
    "location_id" to locationId,
    "price_cents" to priceCents,
    "op_uuid" to opUuid,
    "shop_id" to shopId,
    "shop_name" to shopName,
).filterValues { it != null }
