package za.co.galbetro.pantry.ui.modules

/** Maps a list index to the content type of the item at that index. */
internal class MealPlanItemsContentType(
    private val contentType: ((Any?) -> Any?),
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Same index rule as the key mapper, but null types are allowed.
     */
    override operator fun invoke(index: Int): Any? =
        contentType(items[index])
}
