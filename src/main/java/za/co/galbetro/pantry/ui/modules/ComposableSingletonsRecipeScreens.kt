/*
 * Holds fixed, stateless pieces of UI for the recipe list, recipe detail, meal plan, today and
 * recipe import screens: button labels, icons, dialog and menu text, loading bars, hints and a
 * no-results item. Each value is built once, when the file's top-level properties are set up, by
 * passing a composable lambda through composableLambdaInstance, which returns it unchanged and
 * types it from the lambda's parameter. Lambdas taking a RowScope match row-scoped content,
 * lambdas taking a LazyItemScope match lazy list items, and lambdas with no parameter fit plain
 * icon, title or label slots. Nothing here reads or holds state, and the key and tracked arguments
 * are never read.
 */
package za.co.galbetro.pantry.ui.modules

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import za.co.galbetro.pantry.ui.EmptyState
import za.co.galbetro.pantry.ui.SectionTitle

// Shared, stateless composable content (labels, icons, progress bars) used by the recipe screens.

/**
 * Hands back [block] typed for the slot it fits. The Compose compiler already makes every
 * composable lambda a restartable one of its own (the runtime's wrapper of that name could not
 * call one with a receiver); [key] and [tracked] only label the value.
 */
@Suppress("UNUSED_PARAMETER")
private fun <T> composableLambdaInstance(key: Int, tracked: Boolean, block: T): T = block

/**
 * The RowScope argument is ignored, so this label draws the same "OK" text in whatever row it is
 * placed.
 */
internal val ownerOnlyOkButtonLabel = composableLambdaInstance(
	key = 2129230932,
	tracked = false,
	block = @Composable { _: RowScope ->
		Text(text = "OK")
	}
)

/**
 * Each value is built once and shared by every call site, so its block must capture nothing. A
 * block that reads outer values has to move back inline at its call site.
 */
internal val recipeListRefreshIcon = composableLambdaInstance(
	key = -559882204,
	tracked = false,
	block = @Composable {
		// The content description is not null, so accessibility services announce the icon as
		// "Refresh" rather than skipping it.
		Icon(
			imageVector = Icons.Filled.Refresh,
			contentDescription = "Refresh"
		)
	}
)

/**
 * LazyItemScope matches lazy list item content. This indeterminate bar animates on its own.
 */
internal val recipeListLoadingItem = composableLambdaInstance(
	key = -1773252514,
	tracked = false,
	block = @Composable { _: LazyItemScope ->
		LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
	}
)

/**
 * maxLines = 1 keeps the label on a single line, so text that doesn't fit is cut off at the end
 * rather than wrapping and making the button taller.
 */
internal val recipeListTodayButtonLabel = composableLambdaInstance(
	key = 1490030243,
	tracked = false,
	block = @Composable { _: RowScope ->
		Text(text = "🍲 Today", maxLines = 1)
	}
)

/**
 * Uses the same one-line limit as the list's Today label, so the buttons in that row stay the same
 * height.
 */
internal val mealPlanButtonLabel = composableLambdaInstance(
	key = -1800359540,
	tracked = false,
	block = @Composable { _: RowScope ->
		Text(text = "🗓️ Plan", maxLines = 1)
	}
)

/**
 * The third one-line label; all three limit their text to one line in the same way.
 */
internal val recipeListCommunityButtonLabel = composableLambdaInstance(
	key = 1780961963,
	tracked = false,
	block = @Composable { _: RowScope ->
		Text(text = "🌍 Others", maxLines = 1)
	}
)

/**
 * This is an emoji drawn as Text, not an Icon, so it has no content description of its own.
 * Because the size is in sp, it also grows with the user's font-size setting.
 */
internal val recipeDetailEditEmoji = composableLambdaInstance(
	key = 1939359940,
	tracked = false,
	block = @Composable {
		Text(
			text = "✏️",
			fontSize = 20.sp
		)
	}
)

/**
 * This is the same MoreVert icon and description as todayCardMoreIcon, but it is kept as a
 * separate value with its own key.
 */
internal val recipeDetailMoreIcon = composableLambdaInstance(
	key = -1303188598,
	tracked = false,
	block = @Composable {
		Icon(
			imageVector = Icons.Filled.MoreVert,
			contentDescription = "More"
		)
	}
)

/**
 * This takes no RowScope, so it matches slots that have no receiver, such as a menu item's text.
 */
internal val recipeDetailCopyMenuText = composableLambdaInstance(
	key = -1298806910,
	tracked = false,
	block = @Composable {
		Text(text = "📄 Make a copy")
	}
)

/**
 * The emoji is part of the string itself and is not a separate icon.
 */
internal val recipeDetailDeleteMenuText = composableLambdaInstance(
	key = 47672683,
	tracked = false,
	block = @Composable {
		Text(text = "🗑️ Delete recipe")
	}
)

/**
 * This is the same bar as recipeListLoadingItem but under its own key.
 */
internal val recipeDetailLoadingItem = composableLambdaInstance(
	key = -920105629,
	tracked = false,
	block = @Composable { _: LazyItemScope ->
		LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
	}
)

/**
 * The emoji and words are one string, so screen readers read both.
 */
internal val recipeDetailMissingToListButtonLabel = composableLambdaInstance(
	key = -911853778,
	tracked = false,
	block = @Composable { _: RowScope ->
		Text(text = "🛒 Missing to list")
	}
)

/**
 * There is no maxLines here, so a narrow button can wrap this label onto two lines.
 */
internal val recipeDetailCookedButtonLabel = composableLambdaInstance(
	key = -259751088,
	tracked = false,
	block = @Composable { _: RowScope ->
		Text(text = "🔥 I cooked this")
	}
)

/**
 * Only the title string is passed; how SectionTitle draws it is decided by that function.
 */
internal val recipeDetailMethodTitle = composableLambdaInstance(
	key = -1158127833,
	tracked = false,
	block = @Composable { _: LazyItemScope ->
		SectionTitle(title = "Method")
	}
)

/**
 * This label and deleteRecipeCancelButtonLabel are separate values. Changing one leaves the other
 * unchanged.
 */
internal val deleteRecipeButtonLabel = composableLambdaInstance(
	key = 1783352994,
	tracked = false,
	block = @Composable { _: RowScope ->
		Text(text = "Delete")
	}
)

/**
 * The "Cancel" text appears here, in copyLastWeekCancelButtonLabel, in planEntryCancelButtonLabel
 * and in cancelButtonLabel, each under its own key. Rewording it means editing all four.
 */
internal val deleteRecipeCancelButtonLabel = composableLambdaInstance(
	key = -2024540576,
	tracked = false,
	block = @Composable { _: RowScope ->
		Text(text = "Cancel")
	}
)

/**
 * This takes no parameter, so it matches a title slot with no receiver.
 */
internal val shareRecipeDialogTitle = composableLambdaInstance(
	key = 1319593330,
	tracked = false,
	block = @Composable {
		Text(text = "🌍 Share with everyone?")
	}
)

/**
 * This is the confirming action of the share prompt.
 */
internal val shareRecipeButtonLabel = composableLambdaInstance(
	key = 687806745,
	tracked = false,
	block = @Composable { _: RowScope ->
		Text(text = "Share")
	}
)

/**
 * This is the declining action of the share prompt.
 */
internal val shareRecipeNotNowButtonLabel = composableLambdaInstance(
	key = 614222167,
	tracked = false,
	block = @Composable { _: RowScope ->
		Text(text = "Not now")
	}
)

/**
 * The "›" is a plain text character, not a mirrored icon, so it does not flip in right-to-left
 * layouts.
 */
internal val recipeDetailOriginalButtonLabel = composableLambdaInstance(
	key = -1766441349,
	tracked = false,
	block = @Composable { _: RowScope ->
		Text(text = "See the original ›")
	}
)

/**
 * AutoMirrored icons flip in right-to-left layouts, so "Previous week" always points backward in
 * reading order.
 */
internal val mealPlanPreviousWeekIcon = composableLambdaInstance(
	key = -2060043779,
	tracked = false,
	block = @Composable {
		Icon(
			imageVector = Icons.AutoMirrored.Filled.KeyboardArrowLeft,
			contentDescription = "Previous week"
		)
	}
)

/**
 * This is the forward partner of mealPlanPreviousWeekIcon, and it mirrors the same way.
 */
internal val mealPlanNextWeekIcon = composableLambdaInstance(
	key = 789364966,
	tracked = false,
	block = @Composable {
		Icon(
			imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
			contentDescription = "Next week"
		)
	}
)

/**
 * This is the same indeterminate, full-width bar as the other loading items, under its own key.
 */
internal val mealPlanLoadingItem = composableLambdaInstance(
	key = -697381117,
	tracked = false,
	block = @Composable { _: LazyItemScope ->
		LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
	}
)

/**
 * Unlike recipeListTodayButtonLabel, this has no maxLines, so it may wrap.
 */
internal val mealPlanTodayButtonLabel = composableLambdaInstance(
	key = -2000702636,
	tracked = false,
	block = @Composable { _: RowScope ->
		Text(text = "🍲 Today")
	}
)

/**
 * There is no line limit, so this longer label wraps when space is short.
 */
internal val mealPlanShopButtonLabel = composableLambdaInstance(
	key = -2058169589,
	tracked = false,
	block = @Composable { _: RowScope ->
		Text(text = "🛒 Shop for this week")
	}
)

/**
 * This is the confirming action of the copy-last-week dialog.
 */
internal val copyLastWeekButtonLabel = composableLambdaInstance(
	key = -712007900,
	tracked = false,
	block = @Composable { _: RowScope ->
		Text(text = "Copy")
	}
)

/**
 * This is the dismissing action of the same dialog.
 */
internal val copyLastWeekCancelButtonLabel = composableLambdaInstance(
	key = 1045619238,
	tracked = false,
	block = @Composable { _: RowScope ->
		Text(text = "Cancel")
	}
)

/**
 * This takes no parameter, which matches a dialog title slot.
 */
internal val copyLastWeekDialogTitle = composableLambdaInstance(
	key = 889533995,
	tracked = false,
	block = @Composable {
		Text(text = "Copy last week?")
	}
)

/**
 * It only shows the rule to the user. Nothing in this lambda copies or keeps meals.
 */
internal val copyLastWeekDialogText = composableLambdaInstance(
	key = -379136084,
	tracked = false,
	block = @Composable {
		Text(text = "Last week's meals are added to this week on the same days. Meals already planned stay.")
	}
)

/**
 * This uses the same mirrored arrow as mealPlanPreviousWeekIcon, but it steps by a day and has its
 * own description.
 */
internal val previousDayIcon = composableLambdaInstance(
	key = -1138125136,
	tracked = false,
	block = @Composable {
		Icon(
			imageVector = Icons.AutoMirrored.Filled.KeyboardArrowLeft,
			contentDescription = "Day before"
		)
	}
)

/**
 * This is the forward partner of previousDayIcon.
 */
internal val nextDayIcon = composableLambdaInstance(
	key = -297951129,
	tracked = false,
	block = @Composable {
		Icon(
			imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
			contentDescription = "Next day"
		)
	}
)

/**
 * This is the loading bar for the today list. It fills the item's width.
 */
internal val todayLoadingItem = composableLambdaInstance(
	key = 218271594,
	tracked = false,
	block = @Composable { _: LazyItemScope ->
		LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
	}
)

/**
 * This is a row-scoped label. The navigation it triggers belongs to the button that hosts it.
 */
internal val backToTodayButtonLabel = composableLambdaInstance(
	key = 2037823401,
	tracked = false,
	block = @Composable { _: RowScope ->
		Text(text = "Back to today")
	}
)

/**
 * Like the other "›" labels, the arrow is text and is not mirrored.
 */
internal val todayWholeWeekButtonLabel = composableLambdaInstance(
	key = -1432285852,
	tracked = false,
	block = @Composable { _: RowScope ->
		Text(text = "Whole week ›")
	}
)

/**
 * It matches recipeDetailMoreIcon, including the "More" description.
 */
internal val todayCardMoreIcon = composableLambdaInstance(
	key = 997209739,
	tracked = false,
	block = @Composable {
		Icon(
			imageVector = Icons.Filled.MoreVert,
			contentDescription = "More"
		)
	}
)

/**
 * This is one of four plan-entry labels. Each starts with an emoji except Remove and Cancel.
 */
internal val planEntryRecipeButtonLabel = composableLambdaInstance(
	key = -383280319,
	tracked = false,
	block = @Composable { _: RowScope ->
		Text(text = "📖 Recipe")
	}
)

/**
 * This is a short form of recipeDetailMissingToListButtonLabel's wording.
 */
internal val planEntryMissingButtonLabel = composableLambdaInstance(
	key = -2062634780,
	tracked = false,
	block = @Composable { _: RowScope ->
		Text(text = "🛒 Missing")
	}
)

/**
 * This is the plan-entry counterpart of recipeDetailCookedButtonLabel, with different text.
 */
internal val planEntryCookedButtonLabel = composableLambdaInstance(
	key = 2044055855,
	tracked = false,
	block = @Composable { _: RowScope ->
		Text(text = "✅ Cooked")
	}
)

/**
 * This is a row-scoped label with no icon.
 */
internal val planEntryRemoveButtonLabel = composableLambdaInstance(
	key = 2019356396,
	tracked = false,
	block = @Composable { _: RowScope ->
		Text(text = "Remove")
	}
)

/**
 * This is one of the four separate "Cancel" labels.
 */
internal val planEntryCancelButtonLabel = composableLambdaInstance(
	key = 294748074,
	tracked = false,
	block = @Composable { _: RowScope ->
		Text(text = "Cancel")
	}
)

/**
 * This takes no receiver, which matches a chip label slot.
 */
internal val planDraftRecipeChipLabel = composableLambdaInstance(
	key = -1080293624,
	tracked = false,
	block = @Composable {
		Text(text = "📖 A recipe")
	}
)

/**
 * This is the other draft choice, next to planDraftRecipeChipLabel.
 */
internal val planDraftTextChipLabel = composableLambdaInstance(
	key = 1757467775,
	tracked = false,
	block = @Composable {
		Text(text = "✍️ Something else")
	}
)

/**
 * This is example text only. It is shown as a placeholder and is never the field's value.
 */
internal val planDraftNotePlaceholder = composableLambdaInstance(
	key = 1670150438,
	tracked = false,
	block = @Composable {
		Text(text = "e.g. Braai, takeaways, leftovers")
	}
)

/**
 * This label belongs to the search field, not to its placeholder.
 */
internal val planDraftSearchLabel = composableLambdaInstance(
	key = 225545647,
	tracked = false,
	block = @Composable {
		Text(text = "🔍 Search your recipes")
	}
)

/**
 * This is a general "Cancel" label, separate from the dialog-specific ones above.
 */
internal val cancelButtonLabel = composableLambdaInstance(
	key = 225090351,
	tracked = false,
	block = @Composable { _: RowScope ->
		Text(text = "Cancel")
	}
)

/**
 * This is the loading bar shown as a lazy list item on the import screen.
 */
internal val recipeImportLoadingItem = composableLambdaInstance(
	key = 281979094,
	tracked = false,
	block = @Composable { _: LazyItemScope ->
		LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
	}
)

/**
 * The example word helps the user see what kind of search to type.
 */
internal val recipeImportSearchFieldLabel = composableLambdaInstance(
	key = -1698808949,
	tracked = false,
	block = @Composable {
		Text(text = "Search, e.g. curry")
	}
)

/**
 * This is the row-scoped label of the button that starts the search.
 */
internal val recipeImportSearchButtonLabel = composableLambdaInstance(
	key = -1622680863,
	tracked = false,
	block = @Composable { _: RowScope ->
		Text(text = "Search")
	}
)

/**
 * Passing only fixed strings keeps this item free of outer values, which a shared value requires.
 */
internal val recipeImportNothingFoundItem = composableLambdaInstance(
	key = -970091608,
	tracked = false,
	block = @Composable { _: LazyItemScope ->
		EmptyState(
			icon = "🔍",
			title = "Nothing found",
			sub = "Try one English word, e.g. chicken."
		)
	}
)

/**
 * bodySmall is read from MaterialTheme while composing, so it follows whatever theme surrounds the
 * list.
 */
internal val recipeImportSourceNote = composableLambdaInstance(
	key = -876079996,
	tracked = false,
	block = @Composable { _: LazyItemScope ->
		Text(
			text = "Recipes from TheMealDB.",
			style = MaterialTheme.typography.bodySmall
		)
	}
)

/**
 * This uses the same small style as recipeImportSourceNote.
 */
internal val recipeImportMatchHint = composableLambdaInstance(
	key = 1417055318,
	tracked = false,
	block = @Composable { _: LazyItemScope ->
		Text(
			text = "Match each ingredient to your product, create a new one, or keep it as text.",
			style = MaterialTheme.typography.bodySmall
		)
	}
)

/**
 * This takes no receiver, matching a plain text slot next to a choice control.
 */
internal val keepAsTextLabel = composableLambdaInstance(
	key = -1154146852,
	tracked = false,
	block = @Composable {
		Text(text = "Keep as text (not tracked)")
	}
)

/**
 * This is the row-scoped label of the final import action.
 */
internal val importRecipeButtonLabel = composableLambdaInstance(
	key = 1662653310,
	tracked = false,
	block = @Composable { _: RowScope ->
		Text(text = "Import recipe")
	}
)
