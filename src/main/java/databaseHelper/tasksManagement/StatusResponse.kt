/*
 * Status block of the tasks payload; only status is non-nullable.
 */
package databaseHelper.tasksManagement

data class StatusResponse(
    val status: String,
    val message: String?,
    val count: String?,
    val time: String?,
    val archive: String?
)
