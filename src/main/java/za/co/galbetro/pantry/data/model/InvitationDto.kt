/*
 * Holds an invitation keyed by a Long id, with nullable email and role and a nullable expiresAt
 * kept as a string.
 */
package za.co.galbetro.pantry.data.model

data class InvitationDto(val id: Long, val email: String?, val role: String?, val expiresAt: String?)
