/*
 * An item-key function that returns null for every item.
 */
package za.co.galbetro.pantry.ui

public object NullItemKey : (Any?) -> Nothing? {
    public override fun invoke(item: Any?): Nothing? = null
}
