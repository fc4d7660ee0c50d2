/*
 * Turns a per-item content-type function into a per-index one by looking up items[i].
 */
package za.co.galbetro.pantry.ui.stock

class ItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        return contentType(items[i])
    }
}
