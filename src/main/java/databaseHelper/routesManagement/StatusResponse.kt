/*
 * Status block where only status is required; count, time and the rest are nullable strings.
 */
package databaseHelper.routesManagement

data class StatusResponse(
    val status: String,
    val message: String?,
    val result: String?,
    val count: String?,
    val time: String?,
    val archive: String?
)
