/*
 * Wraps viewModel.reset as a no-argument Unit callback for the screen.
 */
package za.co.galbetro.pantry.ui.scan

internal class ScanScreenReset(private val viewModel: ScanViewModel) : () -> Unit {
    override fun invoke() = viewModel.reset()
}
