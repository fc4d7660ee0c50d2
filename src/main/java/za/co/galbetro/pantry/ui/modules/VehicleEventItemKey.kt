package za.co.galbetro.pantry.ui.modules

/**
 * Maps a list index to key(items[i]); an index outside items throws.
 */
internal class VehicleEventItemKey(val key: (Any?) -> Any, val items: List<Any>) : (Int) -> Any {
    override fun invoke(i: Int): Any {
        return key(items[i])
    }
}
