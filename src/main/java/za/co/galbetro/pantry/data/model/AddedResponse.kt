/*
 * Reply with a nullable count of what was added and a message.
 */
package za.co.galbetro.pantry.data.model

data class AddedResponse(val added: Int?, val message: String?)
