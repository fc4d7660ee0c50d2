/*
 * Forwards each barcode string from lookup to the view model's onBarcode.
 */
package za.co.galbetro.pantry.ui.scan

internal class ScanScreenBarcodeFromLookup(private val viewModel: ScanViewModel) : (String) -> Unit {
    override fun invoke(barcode: String) = viewModel.onBarcode(barcode)
}
