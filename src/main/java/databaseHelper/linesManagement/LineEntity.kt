/*
 * Holds one line row of a task, with mostly nullable text fields. The id defaults to 0, and dirty,
 * the only mutable field, starts false.
 */
package databaseHelper.linesManagement

data class LineEntity(
    val id: Int = 0,
    val task: String?,
    val line: String?,
    val updated: String?,
    val updated2: String?,
    val status: String?,
    val code: String?,
    val barcode: String?,
    val name: String?,
    val type: String?,
    val quantity: String?,
    val scanned: String?,
    val volume: String?,
    val plannedtime: String?,
    val time: String?,
    val manualscanreason: String?,
    val archived: String?,
    val extra: String?,
    val scantype: String?,
    var dirty: Boolean = false
)
