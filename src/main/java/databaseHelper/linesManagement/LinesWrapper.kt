/*
 * Pairs a response status with the list of returned line entities.
 */
package databaseHelper.linesManagement

data class LinesWrapper(
    val status: StatusResponse,
    val table: List<LineEntity>
)
