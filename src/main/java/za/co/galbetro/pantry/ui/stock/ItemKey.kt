/*
 * Turns a per-item key function into a per-index one by looking up items[i].
 */
package za.co.galbetro.pantry.ui.stock

class ItemKey(private val key: (Any?) -> Any, private val items: List<*>) : (Int) -> Any {
    override fun invoke(i: Int): Any {
        return key(items[i])
    }
}
