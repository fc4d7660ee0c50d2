/*
 * Pairs a nullable user with a nullable homes list and current home id.
 */
package za.co.galbetro.pantry.data.model

data class MeResponse(
    val user: UserDto?,
    val homes: List<HomeDto>?,
    val currentHomeId: String?
)
