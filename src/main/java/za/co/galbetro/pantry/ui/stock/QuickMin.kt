/*
 * Pairs one product with a Double value; data-class equality compares both fields.
 */
package za.co.galbetro.pantry.ui.stock

import za.co.galbetro.pantry.data.model.ProductDto

data class QuickMin(val product: ProductDto, val value: Double)
