/*
 * Carries one nullable message text; equality, hashing and copying come from that single field.
 */
package za.co.galbetro.pantry.data.model

data class MessageResponse(
    val message: String?
)
