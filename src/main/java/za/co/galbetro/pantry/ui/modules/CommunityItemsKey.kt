/*
 * Gives the key for an index by passing items[index] to key.
 */
package za.co.galbetro.pantry.ui.modules

internal class CommunityItemsKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
