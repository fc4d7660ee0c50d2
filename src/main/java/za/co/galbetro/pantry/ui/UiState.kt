/*
 * Holds one snapshot of UI state as read-only fields, each with a default, so UiState() starts on
 * the Login screen with nothing loading, empty lists and null optional values; a change is made
 * with copy, naming only the fields that differ.
 */
package za.co.galbetro.pantry.ui

import za.co.galbetro.pantry.data.model.AppVersionResponse
import za.co.galbetro.pantry.data.model.CurrentHomeResponse
import za.co.galbetro.pantry.data.model.HomeDto
import za.co.galbetro.pantry.data.model.InvitationDto
import za.co.galbetro.pantry.data.model.MemberDto
import za.co.galbetro.pantry.data.model.MyInvitationDto

/**
 * As with any data class, equality compares all field values, so two separately built states with
 * the same values are equal.
 */
data class UiState(
    val screen: Screen = Screen.Login,
    val loading: Boolean = false,
    val error: String? = null,
    val serverUrl: String = "",
    val rememberedEmail: String? = null,
    val userName: String? = null,
    val homes: List<HomeDto> = emptyList(),
    val home: CurrentHomeResponse? = null,
    val members: List<MemberDto> = emptyList(),
    val invitations: List<InvitationDto> = emptyList(),
    val canManage: Boolean = false,
    val myId: Long? = null,
    val userEmail: String? = null,
    val pendingNav: String? = null,
    val notice: String? = null,
    val myInvites: List<MyInvitationDto> = emptyList(),
    val update: AppVersionResponse? = null,
    val needCode: Boolean = false,
)
