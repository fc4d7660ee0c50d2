package za.co.galbetro.pantry.widget

/** One display line. [nav] is the route the tap should open; [warn] marks it as a warning. */
data class WLine(val text: String, val nav: String, val warn: Boolean = false)
