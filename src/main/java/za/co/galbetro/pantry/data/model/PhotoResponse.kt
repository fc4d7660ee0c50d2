package za.co.galbetro.pantry.data.model

// Holds the URL of a photo.
data class PhotoResponse(
    val photoUrl: String?,
)
