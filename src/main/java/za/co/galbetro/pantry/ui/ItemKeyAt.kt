/*
 * Maps a list index to the key computed from the item there.
 */
package za.co.galbetro.pantry.ui

public class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    public override fun invoke(index: Int): Any? = key(items[index])
}
