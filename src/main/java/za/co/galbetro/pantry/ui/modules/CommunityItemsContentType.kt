/*
 * Gives the content type for an index by passing items[index] to contentType.
 */
package za.co.galbetro.pantry.ui.modules

internal class CommunityItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
