package za.co.galbetro.pantry.widget

/** One shopping-list row shown on a widget. */
data class WItem(val id: String, val title: String, val amount: String?, val done: Boolean)
