package za.co.galbetro.pantry.widget

/** What the widgets display. */
data class WidgetSnapshot(
    val signedIn: Boolean = false,
    val homeName: String? = null,
    val updatedAt: Long = 0L,
    val offline: Boolean = false,
    // Summary counts
    val expired: Int = 0,
    val soon: Int = 0,
    val low: Int = 0,
    val onList: Int = 0,
    val useFirst: List<WLine> = emptyList(),
    // Shopping list
    val listName: String? = null,
    val items: List<WItem> = emptyList(),
    // Household blocks
    val services: List<WLine> = emptyList(),
    val meters: List<WLine> = emptyList(),
    val meals: List<WLine>? = null,
)
