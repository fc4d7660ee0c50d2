/*
 * Content-type function that ignores its item and always returns null.
 */
package za.co.galbetro.pantry.ui.modules

private object NullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?) = null
}
