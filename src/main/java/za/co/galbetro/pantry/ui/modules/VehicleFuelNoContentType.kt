package za.co.galbetro.pantry.ui.modules

/**
 * Returns null for every item, so no item gets a value of its own.
 */
internal val VehicleFuelNoContentType = { item: Any? -> null }
