/*
 * Groups location, unit and group lists; shops and lastShopId default to null when not passed.
 */
package za.co.galbetro.pantry.data.model

data class MasterData(
    val locations: List<LocationDto>?,
    val units: List<UnitDto>?,
    val groups: List<GroupDto>?,
    val shops: List<ShopDto>? = null,
    val lastShopId: String? = null
)
