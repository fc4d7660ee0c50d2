package za.co.galbetro.pantry.data.model

// ---------- Lists ----------
data class ListsResponse(val data: List<ShoppingListDto>?)
