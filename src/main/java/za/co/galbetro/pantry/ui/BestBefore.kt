package za.co.galbetro.pantry.ui

import java.time.LocalDate

/**
 * The three states a best-before date can be in: the default, explicitly
 * "this does not go off", or a given date.
 */
sealed class BestBefore {
    /**
     * `Default` means no choice was made and is distinct from `Never`, which says the item does
     * not go off.
     */
    data object Default : BestBefore()
    data object Never : BestBefore()
    data class On(val date: LocalDate) : BestBefore()
}
