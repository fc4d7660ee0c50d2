package za.co.galbetro.pantry.data.model

/**
 * Current home with its plan summary and usage rows.
 */
data class CurrentHomeResponse(
    val home: HomeDto?,
    val role: String?,
    val plan: PlanDto?,
    val usage: List<UsageRow>?,
    val paidUntil: String? = null,
    val graceUntil: String? = null,
    val statusLabel: String? = null,
    /** Link to the billing page. */
    val billingUrl: String? = null,
    /** Link to the delete-account flow. */
    val deleteAccountUrl: String? = null,
)
