package za.co.galbetro.pantry.ui.modules

/**
 * Maps a list index to contentType(items[i]); the result may be null.
 */
internal class VehiclePendingServiceItemContentType(val contentType: (Any?) -> Any?, val items: List<Any>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        return contentType(items[i])
    }
}
