package databaseHelper.settingsManagement

/**
 * Maps to the 'status' object
 */
data class StatusResponse(
    val status: String,
    val message: String?,
    val count: String?,
    val time: String?
)
