package helper

import databaseHelper.linesManagement.LineEntity

/**
 * Maps a selected line onto the code to show. For a positive line that has return
 * lines (the same line number negated, with no type), the code of one of those
 * return lines is used; otherwise the selected line's own code.
 */
object ReturnLabel {

    fun codeFor(selected: LineEntity, lines: List<LineEntity>): String? {
        val line = selected.line?.toIntOrNull()

        // Only a positive line can have return lines, marked by its negated number.
        if (line == null || line <= 0) return selected.code

        val returns = lines.filter { it.line?.toIntOrNull() == -line && it.type.isNullOrBlank() }
        if (returns.isEmpty()) return selected.code

        // A line can carry several return parcels. Keep the one still to scan.
        val open = returns.filter { (it.scanned?.toIntOrNull() ?: 0) < (it.quantity?.toIntOrNull() ?: 0) }

        // The highest id among the open ones, or among all returns when none is open.
        return (open.ifEmpty { returns }).maxByOrNull { it.id }?.code
    }
}
