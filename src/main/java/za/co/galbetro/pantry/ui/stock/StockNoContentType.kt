package za.co.galbetro.pantry.ui.stock

// Default for list items: every item maps to null.
object StockNoContentType : (Any?) -> Nothing? {
    /**
     * The Nothing? return type means null is the only possible result.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
