/*
 * Turns a per-recipe content-type function into a lookup by index into the given list.
 */
package za.co.galbetro.pantry.ui.modules

import za.co.galbetro.pantry.data.model.RecipeDto

class RecipeContentTypeAt(
    private val contentType: (RecipeDto) -> Any?,
    private val items: List<RecipeDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
