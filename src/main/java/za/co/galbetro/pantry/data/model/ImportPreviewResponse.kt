package za.co.galbetro.pantry.data.model

/** import */
data class ImportPreviewResponse(
    val meal: MealDto?,
    val rows: List<MatchRowDto>?,
    val products: List<ProductOptionDto>?,
)
