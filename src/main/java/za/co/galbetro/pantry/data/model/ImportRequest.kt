/*
 * Carries a servings count and the import rows, both required when the request is built.
 */
package za.co.galbetro.pantry.data.model

data class ImportRequest(
    val servings: Int,
    val rows: List<ImportRow>,
)
