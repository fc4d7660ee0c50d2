/*
 * Describes consuming an amount of one product, where spoiled defaults to false and opUuid to
 * null.
 */
package za.co.galbetro.pantry.data.model

data class ConsumeRequest(
    val productId: String,
    val amount: Double,
    val spoiled: Boolean = false,
    val opUuid: String? = null
)
