package helper

import databaseHelper.linesManagement.LineEntity

/**
 * The partial-lines rule applied when a task is closed with a reason: a scannable line that is
 * only partly scanned (some, but not all, of its quantity) may be refused for that reason.
 */
object PartialLines {

    const val DEFAULT_MESSAGE =
        "Some lines are only partly scanned. Scan them fully, or leave them unscanned, for this reason."

    private val reasonCode = Regex("""^(Status[A-Za-z][SPF])\.\d+$""")

    /** Lines that count: neither display-only TEXT lines nor return-code rows. */
    private fun scannable(lines: List<LineEntity>) =
        lines.filter { !LineKinds.isDisplayOnly(it.type) && !LineKinds.isReturnCodeLine(it.line) }

    private fun scanned(line: LineEntity) = line.scanned?.trim()?.toIntOrNull() ?: 0
    private fun quantity(line: LineEntity) = line.quantity?.trim()?.toIntOrNull() ?: 0

    /** True when some scannable line has fewer scans than its quantity. */
    fun notFullyScanned(lines: List<LineEntity>): Boolean =
        scannable(lines).any { scanned(it) < quantity(it) }

    /** True when some scannable line is partly scanned: more than none, fewer than its quantity. */
    fun occurs(lines: List<LineEntity>): Boolean =
        scannable(lines).any { scanned(it) in 1 until quantity(it) }

    /**
     * The setting that holds the rule for every reason of one type and status: for
     * "StatusDP.2", "kPartialLinesStatusDP". Null for a code that is not a reason code.
     */
    fun generalKey(reasonCode: String): String? =
        this.reasonCode.matchEntire(reasonCode.trim())?.let { "kPartialLines" + it.groupValues[1] }

    /** The reason's own setting wins when present; otherwise the general one. "1" forbids. */
    fun forbidden(reasonValue: String?, generalValue: String?): Boolean =
        (reasonValue?.trim()?.takeIf { it.isNotEmpty() } ?: generalValue?.trim()) == "1"

    /** The reason's own message, else the task type's, else the default. */
    fun message(typeMessage: String?, reasonMessage: String?): String =
        reasonMessage?.trim()?.takeIf { it.isNotEmpty() }
            ?: typeMessage?.trim()?.takeIf { it.isNotEmpty() }
            ?: DEFAULT_MESSAGE
}
