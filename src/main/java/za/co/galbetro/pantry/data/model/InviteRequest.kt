package za.co.galbetro.pantry.data.model

// invitations
data class InviteRequest(val email: String, val role: String)
