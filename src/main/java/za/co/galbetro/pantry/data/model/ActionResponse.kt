/*
 * Server reply holding an optional message, correlation id and amount, all nullable.
 */
package za.co.galbetro.pantry.data.model

data class ActionResponse(val message: String?, val correlationId: String?, val amount: Double?)
