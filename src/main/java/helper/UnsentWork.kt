/*
 * Turns a report of unsent work into display text: a Report holds per-stop jobs plus counts of
 * other unsent items, and describe lists at most six jobs, sums up the rest, adds each nonzero
 * count, then appends the last send attempt.
 */
package helper

object UnsentWork {

    data class Job(val title: String, val parts: String)
    data class Others(val routes: Int, val events: Int, val users: Int, val linesWithoutStop: Int) {
        val total get() = routes + events + users + linesWithoutStop
    }
    data class Report(val jobs: List<Job>, val others: Others) {
        /**
         * True only when there are no jobs and all four counts are zero.
         */
        val isEmpty get() = jobs.isEmpty() && others.total == 0
    }

    private const val MAX_JOBS_LISTED = 6

    // Text of what is still waiting to be sent, followed by the last send attempt if there was one.
    fun describe(report: Report, lastSend: String?): String {
        val lines = mutableListOf<String>()
        report.jobs.take(MAX_JOBS_LISTED).forEach { job ->
            lines += if (job.parts.isEmpty()) job.title else "${job.title}: ${job.parts}"
        }
        // With 9 jobs, 6 are listed and this gives 3 more; with 4 jobs it is negative and no line
        // is added.
        val hidden = report.jobs.size - MAX_JOBS_LISTED
        if (hidden > 0) lines += "and $hidden more stops"
        report.others.let { others ->
            if (others.routes > 0) lines += "Route start or stop: ${others.routes}"
            if (others.events > 0) lines += "Route records (calls, messages, start and stop): ${others.events}"
            if (others.users > 0) lines += "Driver records: ${others.users}"
            if (others.linesWithoutStop > 0) lines += "Items that do not belong to a stop: ${others.linesWithoutStop}"
        }
        val waiting = if (lines.isEmpty()) "" else "Waiting to be sent:\n" + lines.joinToString("\n")
        val last = lastSend?.trim().orEmpty()
        // A null or blank lastSend, or the text "No attempt yet", adds no attempt section.
        val attempt = if (last.isEmpty() || last == "No attempt yet") "" else last
        // Empty sections are dropped, so an empty report with no attempt gives "", and two
        // sections are split by a blank line.
        return listOf(waiting, attempt).filter { it.isNotEmpty() }.joinToString("\n\n")
    }
}
