package za.co.galbetro.pantry.ui.scan

/**
 * A no-argument callback that opens loose items through the view model.
 */
internal class ScanScreenOpenLooseItems(private val viewModel: ScanViewModel) : () -> Unit {
    // The returned Job is dropped so the call fits a Unit callback.
    override fun invoke() {
        viewModel.openLooseItems()
    }
}
