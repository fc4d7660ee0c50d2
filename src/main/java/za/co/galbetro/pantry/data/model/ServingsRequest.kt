package za.co.galbetro.pantry.data.model

// Request bodies
data class ServingsRequest(
    val servings: Int
)
