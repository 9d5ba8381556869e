package helper

import databaseHelper.tasksManagement.TaskEntity

/**
 * Pure presentation logic for task rows, kept free of Android views.
 */
object TaskRowText {

    /** Which stop marker to draw, if any. */
    enum class StopKind { FIRST, LAST }

    /**
     * The stop marker shown at the left of a row.
     *
     * @property text the label shown with the marker.
     */
    data class StopBadge(val kind: StopKind, val text: String)

    /**
     * An ETA line and its colour.
     *
     * @property text the line to show, possibly empty.
     * @property red true when the line must be drawn in red.
     */
    data class EtaLine(val text: String, val red: Boolean)

    /**
     * The company line of a task row: the trimmed company name, or the trimmed
     * document number when the company is missing or blank.
     *
     * @param company the company name, nullable.
     * @param docnum the document number, nullable.
     */
    fun title(company: String?, docnum: String?): String = (company?.trim().orEmpty()).ifEmpty {
        /**
         * Company "  " trims to empty, so docnum " D-1 " gives "D-1". When both are blank the
         * title is empty.
         */
        docnum?.trim().orEmpty()
    }

    /**
     * The person line of a task row: `PERSON PHONE`.
     *
     * @param person the contact person, nullable.
     * @param phone the contact phone, nullable.
     * @return whichever of the two is present, joined by a space.
     */
    fun personLine(person: String?, phone: String?): String =
        listOf(person?.trim().orEmpty(), phone?.trim().orEmpty())
            .filter { it.isNotEmpty() }
            .joinToString(" ")

    /**
     * The first/last stop marker for a row.
     *
     * @param stoptype `First` for a first stop, `Last` for a last stop, anything else
     *   for none.
     * @param extraTime the label configured for that stop, possibly blank.
     * @return the [StopKind] and its label, or null when no marker should be drawn.
     *   When the label is blank, "First" or "Last" is used instead.
     */
    fun stopBadge(stoptype: String?, extraTime: String?): StopBadge? {
        // The match is exact after trimming, so "first" or "FIRST" gets no marker.
        val kind = when (stoptype?.trim()) {
            "First" -> StopKind.FIRST
            "Last" -> StopKind.LAST
            else -> return null
        }
        // A blank label falls back to the marker's own name, so the badge text is never empty.
        val configured = extraTime?.trim().orEmpty()
        val fallback = if (kind == StopKind.FIRST) "First" else "Last"
        return StopBadge(kind, configured.ifEmpty { fallback })
    }

    /**
     * The ETA line of a row, with the part that decides its colour.
     *
     * @param kEta the ETA setting; only `"1"` shows anything.
     * @param eta the ETA value, nullable.
     * @param time when it is `-1`, the bare ETA is shown in red.
     * @return the line and whether it is red, or null when no ETA should be shown.
     *   Otherwise the ETA is prefixed with "ETA ", or the line is empty.
     */
    fun etaLine(kEta: String?, eta: String?, time: String?): EtaLine? {
        // Any other setting, including null or "01", hides the line entirely rather than showing
        // an empty one.
        if (kEta?.trim() != "1") return null
        val etaText = eta?.trim().orEmpty()
        // A missing or non-numeric time gives null and takes the uncoloured branch.
        val minutes = time?.trim()?.toIntOrNull()
        return if (minutes == -1) {
            // The red line has no "ETA " prefix and is empty when eta is blank.
            EtaLine(text = etaText, red = true)
        } else {
            EtaLine(text = if (etaText.isEmpty()) "" else "ETA $etaText", red = false)
        }
    }

    /**
     * Whether a task has not yet reached the server and should show the unsent sync
     * icon.
     *
     * @param task the task row.
     * @param hasUnsentLines whether its lines still need sending.
     */
    fun isUnsent(task: TaskEntity, hasUnsentLines: Boolean): Boolean {
        // A finished task also counts while its secondary dirty flags are set.
        val finished = TaskStatus.isFinished(task.status)
        // && binds tighter than ||, so dirty or unsent lines mark any task unsent, while dirty2
        // and dirty3 count only for finished statuses.
        return task.dirty || hasUnsentLines || finished && (task.dirty2 || task.dirty3)
    }
}
