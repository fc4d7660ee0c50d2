/*
 * A plan's code and name, and a nullable flag for recipes being enabled.
 */
package za.co.galbetro.pantry.data.model

data class PlanDto(
    val code: String?,
    val name: String?,
    val recipesEnabled: Boolean?,
)
