/*
 * Content-type function that ignores its item and always returns null.
 */
package za.co.galbetro.pantry.ui.modules

internal class CommunityItemsNullType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
