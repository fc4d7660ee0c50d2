/*
 * Request body carrying a single barcode string to be added.
 */
package za.co.galbetro.pantry.data.model

data class AddBarcodeRequest(val barcode: String)
