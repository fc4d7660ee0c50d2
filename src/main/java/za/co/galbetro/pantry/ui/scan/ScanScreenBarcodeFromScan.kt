/*
 * Wraps viewModel.onBarcode as a one-argument callback for scanned barcodes.
 */
package za.co.galbetro.pantry.ui.scan

internal class ScanScreenBarcodeFromScan(private val viewModel: ScanViewModel) : (String) -> Unit {
    override fun invoke(barcode: String) = viewModel.onBarcode(barcode)
}
