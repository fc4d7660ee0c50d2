package za.co.galbetro.pantry.ui.modules

// Maps an item index to the key of the item at that index.
class VehiclePendingTripItemKey(
    private val key: Function1<Any?, Any?>,
    private val items: List<*>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // key gets the raw element; an out-of-range index throws IndexOutOfBoundsException.
        return key(items.get(index))
    }

}
