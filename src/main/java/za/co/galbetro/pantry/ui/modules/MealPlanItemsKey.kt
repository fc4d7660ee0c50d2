package za.co.galbetro.pantry.ui.modules

/** Maps a list index to the key of the item at that index. */
internal class MealPlanItemsKey(
    private val key: ((Any?) -> Any),
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * index must lie within items, or List.get throws IndexOutOfBoundsException.
     */
    override operator fun invoke(index: Int): Any =
        key(items[index])
}
