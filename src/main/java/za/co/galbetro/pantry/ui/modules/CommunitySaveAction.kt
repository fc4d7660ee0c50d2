/*
 * Zero-argument function that forwards each call to viewModel.save().
 */
package za.co.galbetro.pantry.ui.modules

internal class CommunitySaveAction(
    private val viewModel: CommunityViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.save()
}
