package za.co.galbetro.pantry.data.model

/** Category with its display label and emoji */
data class CategoryDto(
    val key: String,
    val label: String?,
    val emoji: String?,
)
