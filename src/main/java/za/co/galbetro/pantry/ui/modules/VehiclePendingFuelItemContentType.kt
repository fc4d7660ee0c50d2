package za.co.galbetro.pantry.ui.modules

// Maps an item index to the content type of the item at that index.
class VehiclePendingFuelItemContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<*>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // contentType gets the raw element; an out-of-range index throws
        // IndexOutOfBoundsException.
        return contentType(items.get(index))
    }

}
