package za.co.galbetro.pantry.data.model

/**
 * Information about the latest app version.
 */
data class AppVersionResponse(
    /** Whether a newer version is available */
    val available: Boolean?,
    /** Latest version code */
    val versionCode: Int? = null,
    /** Latest version name */
    val versionName: String? = null,
    /** Release notes */
    val notes: String? = null,
    /** Size of the download */
    val size: String? = null,
    /** Release date */
    val releasedAt: String? = null,
    /** Download URL */
    val url: String? = null,
)
