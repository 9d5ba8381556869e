package helper

import databaseHelper.linesManagement.LineEntity

/**
 * The checks run on a task's lines when the driver moves on to closing it. With the
 * kValidationBefore setting on, the scan totals decide: everything scanned opens the close screen
 * as Completed, nothing scanned as Failed, a part with return codes for the rest as Partial, and a
 * part without them is refused. With it off, the close screen opens without a status.
 */
object LinesCloseCheck {

    sealed class Decision {
        data class Block(val title: String, val message: String) : Decision()
        data class Open(val status: String, val warning: Pair<String, String>?) : Decision()
        object NoStatus : Decision()
    }

    private fun number(value: String?) = value?.trim()?.toIntOrNull() ?: 0

    /** Lines to scan: positive line numbers, not display-only. */
    private fun itemLines(lines: List<LineEntity>) =
        lines.filter { !LineKinds.isDisplayOnly(it.type) && number(it.line) > 0 }

    /** True when a collection line (any type but D) still has items to scan. */
    fun collectionsIncomplete(lines: List<LineEntity>): Boolean =
        itemLines(lines).any { it.type?.trim() != "D" && number(it.scanned) < number(it.quantity) }

    fun decide(lines: List<LineEntity>, validationBefore: Boolean): Decision {
        val items = itemLines(lines)
        if (!validationBefore || items.isEmpty()) return Decision.NoStatus
        val quantity = items.sumOf { number(it.quantity) }
        val scanned = items.sumOf { minOf(number(it.scanned), number(it.quantity)) }
        val returnCodes = lines.filter { LineKinds.isReturnCodeLine(it.line) }.sumOf { number(it.scanned) }
        return when {
            scanned >= quantity -> Decision.Open("S", null)
            scanned == 0 -> Decision.Open(
                "F", "Nothing scanned" to "No items were scanned, so the task can only be closed as failed."
            )
            scanned + returnCodes >= quantity -> Decision.Open(
                "P", "Partly scanned" to "Not every item was scanned, so the task will be closed as partial."
            )
            else -> Decision.Block("Error closing task", "All items must be scanned or return code generated!")
        }
    }
}
