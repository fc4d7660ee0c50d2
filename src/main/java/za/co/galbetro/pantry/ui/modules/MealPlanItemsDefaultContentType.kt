/*
 * Default content type: every item maps to the same null type.
 */
package za.co.galbetro.pantry.ui.modules

internal val MealPlanItemsDefaultContentType: (Any?) -> Any? = { null }
