/*
 * A stateless singleton callable that accepts any argument, even null, and returns null every
 * time.
 */
package za.co.galbetro.pantry.ui

internal object WaitingToSyncNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
