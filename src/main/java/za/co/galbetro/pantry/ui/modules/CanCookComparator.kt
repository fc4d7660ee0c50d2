package za.co.galbetro.pantry.ui.modules

import za.co.galbetro.pantry.data.model.RecipeDto

// Orders recipes that can be cooked ahead of the rest
class CanCookComparator<T> : Comparator<RecipeDto> {
    override fun compare(first: RecipeDto, second: RecipeDto): Int {
        // Arguments are swapped so cookable recipes sort first. A null canCook counts as false.
        return compareValues(second.canCook==true, first.canCook==true)
    }

}
