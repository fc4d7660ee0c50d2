/*
 * Holds a nullable message and a homeId that defaults to null when it is not supplied.
 */
package za.co.galbetro.pantry.data.model

data class InviteAnswerResponse(val message: String?, val homeId: String? = null)
