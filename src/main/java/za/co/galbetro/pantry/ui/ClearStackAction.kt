/*
 * Takes a coroutine scope and replaces the list held in the shared back-stack state with an empty
 * list through replaceBackStack.
 */
package za.co.galbetro.pantry.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Clears the navigation back stack.
public class ClearStackAction(
    private val stackState: MutableState<List<String>>,
) : suspend (CoroutineScope) -> Unit {
    public override suspend fun invoke(scope: CoroutineScope) {
        replaceBackStack(stackState, emptyList<String>())
    }
}
