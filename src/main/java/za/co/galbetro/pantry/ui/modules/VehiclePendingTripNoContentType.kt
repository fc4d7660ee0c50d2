package za.co.galbetro.pantry.ui.modules

// Default content type for list items: always null.
object VehiclePendingTripNoContentType : Function1<Any?, Any?> {
    /**
     * The item is never read; every input, null included, yields null.
     */
    override fun invoke(item: Any?) = 
                { _: Any? -> null }(item)
}
