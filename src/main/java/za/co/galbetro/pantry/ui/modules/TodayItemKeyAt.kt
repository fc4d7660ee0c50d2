/*
 * Maps a list index to the key computed for the item there.
 */
package za.co.galbetro.pantry.ui.modules

class TodayItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(idx: Int): Any? = key(items[idx])
}
