package helper

/**
 * Classifies task lines: display-only TEXT lines versus scannable lines, return-code rows,
 * and the wording for task types.
 */
object LineKinds {
    /** Server lineType value of a display-only note. Compared case-insensitively. */
    const val TEXT = "TEXT"

    /** True for display-only notes (TEXT lines). */
    fun isDisplayOnly(type: String?): Boolean =
        type?.trim().equals(TEXT, ignoreCase = true)

    /**
     * True for a return-code / error row: [line] parses (after trimming) to a negative number.
     * Null or non-numeric values are not return codes.
     */
    fun isReturnCodeLine(line: String?): Boolean = (line?.trim()?.toIntOrNull() ?: 0) < 0

    /**
     * Task type code → the word used when talking about a task's items ("Collection
     * Items", "Delivery Items", ...). Empty for unknown codes.
     */
    fun typeWord(type: String?): String = when (type?.trim()) {
        "C" -> "Collection"
        "D" -> "Delivery"
        "E" -> "Exchange"
        "R" -> "Return"
        else -> ""
    }

    /** Items-screen title: "Collection Items" for a collection task, "LINES" for unknown types. */
    fun itemsTitle(taskType: String?): String =
        typeWord(taskType).let { if (it.isEmpty()) "LINES" else "$it Items" }
}
