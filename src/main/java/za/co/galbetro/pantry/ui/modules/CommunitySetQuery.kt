/*
 * String-taking function that passes each query to viewModel.setQuery.
 */
package za.co.galbetro.pantry.ui.modules

internal class CommunitySetQuery(
    private val viewModel: CommunityViewModel,
) : (String) -> Unit {
    override fun invoke(query: String) = viewModel.setQuery(query)
}
