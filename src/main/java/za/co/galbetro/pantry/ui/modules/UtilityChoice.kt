package za.co.galbetro.pantry.ui.modules

/** A utility the meter wizard offers, with its emoji, label and units. */
data class UtilityChoice(val key: String, val emoji: String, val label: String, val units: List<String>)
