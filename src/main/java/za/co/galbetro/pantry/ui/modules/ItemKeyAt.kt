/*
 * Turns a per-item key function into a lookup by list index.
 */
package za.co.galbetro.pantry.ui.modules

private class ItemKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
