/*
 * Reply to the loose add, with nullable added count and message.
 */
package za.co.galbetro.pantry.data.model

data class AddLooseResponse(val added: Int?, val message: String?)
