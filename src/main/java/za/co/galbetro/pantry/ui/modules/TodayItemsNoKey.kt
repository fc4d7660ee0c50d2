/*
 * Key function that returns null for any item it is given.
 */
package za.co.galbetro.pantry.ui.modules

object TodayItemsNoKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
