/*
 * Exposes the view model's clearSearch as a no-argument callback object.
 */
package za.co.galbetro.pantry.ui.scan

internal class ScanScreenClearSearch(private val viewModel: ScanViewModel) : () -> Unit {
    override fun invoke() = viewModel.clearSearch()
}
