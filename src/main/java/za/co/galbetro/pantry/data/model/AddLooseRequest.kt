/*
 * Request body carrying a list of names for the loose add.
 */
package za.co.galbetro.pantry.data.model

data class AddLooseRequest(val names: List<String>)
