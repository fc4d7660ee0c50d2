/*
 * Maps a list index to the content type of the item at that index.
 */
package za.co.galbetro.pantry.ui

public class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    public override fun invoke(index: Int): Any? = contentType(items[index])
}
