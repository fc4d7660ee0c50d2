/*
 * A singleton function object that ignores its argument, null included, and always returns null.
 */
package za.co.galbetro.pantry.ui

internal object WaitingToSyncInnerNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
