package za.co.galbetro.pantry.data.model

// ---------- Auth ----------
data class LoginRequest(val email: String, val password: String, val deviceName: String, val code: String? = null)
