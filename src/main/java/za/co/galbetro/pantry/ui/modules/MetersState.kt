/*
 * Screen state for meters, combining the meter list with an optional wizard, detail and draft.
 */
package za.co.galbetro.pantry.ui.modules

import za.co.galbetro.pantry.data.model.MeterDetailResponse
import za.co.galbetro.pantry.data.model.MeterDto

/**
 * The wizard, detail and draft fields start null, loaded starts false and canManage starts true.
 */
data class MetersState(
    val list: List<MeterDto> = emptyList(),
    val wizard: MeterWizard? = null,
    val canManage: Boolean = true,
    val loaded: Boolean = false,
    val detail: MeterDetailResponse? = null,
    val draft: MeterDraft? = null,
)
