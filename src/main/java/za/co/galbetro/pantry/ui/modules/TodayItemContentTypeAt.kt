/*
 * Maps a list index to the content type of the item at that index.
 */
package za.co.galbetro.pantry.ui.modules

class TodayItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(idx: Int): Any? = contentType(items[idx])
}
