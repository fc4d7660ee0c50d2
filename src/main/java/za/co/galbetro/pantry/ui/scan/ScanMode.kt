/*
 * Three scan modes, each carrying a label shown instead of its name.
 */
package za.co.galbetro.pantry.ui.scan

enum class ScanMode(val label: String) { Purchase("Purchase"), Consume("Use"), Lookup("Look up") }
