/*
 * Wraps a RecipesViewModel as a zero-argument function that runs its clearPhoto, keeping arity,
 * owner class, name and signature for reflection.
 */
package za.co.galbetro.pantry.ui.modules

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound function reference to [RecipesViewModel.clearPhoto]. */
private class RecipeWizardClearPhoto(receiver: Any?) :
    FunctionReferenceImpl(
        0,
        receiver,
        RecipesViewModel::class.java,
        "clearPhoto",
        "clearPhoto()V",
        0,
    ),
    Function0<Any?> {
    override fun invoke(): Any? {
        // The receiver is cast on each call, so a receiver that is not a RecipesViewModel throws
        // here rather than at construction.
        return (receiver as RecipesViewModel).clearPhoto()
    }
}
