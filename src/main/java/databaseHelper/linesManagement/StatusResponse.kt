/*
 * Status block of a lines response, in which only status is non-nullable.
 */
package databaseHelper.linesManagement

data class StatusResponse(
    val status: String,
    val message: String?,
    val count: String?,
    val time: String?
)
