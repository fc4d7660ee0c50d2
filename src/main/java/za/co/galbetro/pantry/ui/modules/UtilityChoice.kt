package za.co.galbetro.pantry.ui.modules

/**
 * Private to this file, so no other file can create or read it.
 */
private data class UtilityChoice(val key: String, val emoji: String, val label: String, val units: List<String>)
