/*
 * Maps a list index to the key computed from the recipe at that index.
 */
package za.co.galbetro.pantry.ui.modules

import za.co.galbetro.pantry.data.model.RecipeDto

class RecipeKeyAt(
    private val key: (RecipeDto) -> Any,
    private val items: List<RecipeDto>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
