/*
 * Top-level response holding one wrapper with the status and line rows.
 */
package databaseHelper.linesManagement

data class LinesApiResponse(
    val lines: LinesWrapper
)
