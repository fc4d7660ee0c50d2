/*
 * Carries a non-null token alongside nullable user, homes and currentHomeId values.
 */
package za.co.galbetro.pantry.data.model

data class LoginResponse(val token: String, val user: UserDto?, val homes: List<HomeDto>?, val currentHomeId: String?)
