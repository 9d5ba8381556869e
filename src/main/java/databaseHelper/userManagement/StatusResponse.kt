/*
 * Holds a status reply's count, message, result, status and time as strings.
 */
package databaseHelper.userManagement

data class StatusResponse(
    val count: String,
    val message: String,
    val result: String,
    val status: String,
    val time: String
)
