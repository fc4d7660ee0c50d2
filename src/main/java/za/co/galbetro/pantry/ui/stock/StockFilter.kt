package za.co.galbetro.pantry.ui.stock

/** Stock list filter; [status] is null for the plain in-stock view. */
enum class StockFilter(val label: String, val status: String?) {
    InStock("At home", null),
    /**
     * Status keys are lowercase with underscores, unlike the enum names.
     */
    Soon("Expiring", "soon"),
    Expired("Expired", "expired"),
    BelowMin("Below min", "below_min"),
}
