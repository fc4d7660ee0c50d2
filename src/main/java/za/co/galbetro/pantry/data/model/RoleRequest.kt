/*
 * Carries a single non-null role string as an immutable value.
 */
package za.co.galbetro.pantry.data.model

data class RoleRequest(
    val role: String
)
