/*
 * Zero-argument function that forwards each call to viewModel.loadMore().
 */
package za.co.galbetro.pantry.ui.modules

internal class CommunityLoadMore(
    private val viewModel: CommunityViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.loadMore()
}
