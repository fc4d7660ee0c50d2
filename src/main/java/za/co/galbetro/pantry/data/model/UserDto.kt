/*
 * A user with a non-null Long id; name, email and verification flag may be null.
 */
package za.co.galbetro.pantry.data.model

data class UserDto(
    val id: Long,
    val name: String?,
    val email: String?,
    val emailVerified: Boolean?
)
