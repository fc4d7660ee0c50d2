package za.co.galbetro.pantry.data.model

/** Generic message response for actions like share */
data class ShareResponse(
    val shared: Boolean?,
    val message: String?
)
