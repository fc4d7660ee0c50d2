package za.co.galbetro.pantry.ui

internal class WaitingToSyncMessageKey(private val key: (Any?) -> Any?, private val items: List<Any?>) :
    (Int) -> Any? {
    /**
     * The index must be within the items list, or this throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
