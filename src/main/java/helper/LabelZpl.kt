/*
 * Fills a label template for one task line. templateKey names the template, taskValues builds the
 * map that fill expects, and fill takes that map with a line and date and time strings. fill first
 * replaces {CURRENT_DATE}, {CURRENT_TIME} and every {TASK.key}, then expands {LINES.key}
 * placeholders inside the first {LINES}...{/LINES} block, or across the whole text when there is
 * no block.
 */
package helper

import databaseHelper.linesManagement.LineEntity
import databaseHelper.tasksManagement.TaskEntity

object LabelZpl {
    /**
     * The lazy match with DOT_MATCHES_ALL spans newlines and stops at the first closing tag; group
     * 1 is the block body.
     */
    private val linesBlock = Regex("\\{LINES\\}(.*?)\\{/LINES\\}", RegexOption.DOT_MATCHES_ALL)
    /**
     * Keys are letters, digits or underscores only, so a placeholder with a dot or space inside
     * never matches.
     */
    private val linesKey = Regex("\\{LINES\\.([A-Za-z0-9_]+)\\}")

    // Picks the label template from the first letter of the task type: C, R, otherwise D.
    fun templateKey(taskType: String?): String = when (taskType?.trim()?.firstOrNull()?.uppercaseChar()) {
        // A null or blank type gives D; for example " return" trims to 'R' and gives
        // LineTemplateR, while "x" falls back to D.
        null -> "LineTemplateD"
        'D' -> "LineTemplateD"
        'C' -> "LineTemplateC"
        'R' -> "LineTemplateR"
        else -> "LineTemplateD"
    }

    // Values for the {TASK.*} placeholders; phone falls back to mobile.
    fun taskValues(task: TaskEntity): Map<String, String?> = mapOf(
        "id" to task.id,
        "docnum" to task.docnum, "sequence" to task.sequence, "route" to task.route,
        "company" to task.company, "person" to task.person,
        "phone" to (task.phone ?: task.mobile), "mobile" to task.mobile,
        "address1" to task.address1, "address2" to task.address2, "city" to task.city,
        "zipcode" to task.zipcode, "county" to task.county, "country" to task.country,
        "subject" to task.subject, "remarks" to task.remarks, "due" to task.due,
        "timeslot" to task.timeslot, "direction" to task.direction, "numberplate" to task.numberplate,
        "email" to task.email, "text" to task.text, "data" to task.data, "tracker" to task.tracker,
        "type" to task.type, "kind" to task.kind, "servicelevel" to task.servicelevel,
        "comments" to task.comments
    )

    /**
     * Task values go in before the LINES pass, so any {LINES.key} text inside them is expanded as
     * well.
     */
    fun fill(template: String, task: Map<String, String?>, line: LineEntity, date: String, time: String): String {
        var s = template.replace("{CURRENT_DATE}", date).replace("{CURRENT_TIME}", time)
        // Fill each {TASK.key} from the task values; a null value becomes blank.
        for ((k, v) in task) s = s.replace("{TASK.$k}", v ?: "")
        // Without a LINES block, line fields are filled across the whole template.
        val block = linesBlock.find(s) ?: return fillLine(s, task, line)
        // The block tags are dropped and only the body is filled; String.replace swaps every
        // identical copy of the block text.
        return s.replace(block.value, fillLine(block.groupValues[1], task, line))
    }

    private fun fillLine(tpl: String, task: Map<String, String?>, line: LineEntity): String {
        val plainFields = mapOf(
            "name" to line.name, "code" to line.code, "barcode" to line.barcode,
            "quantity" to line.quantity, "scanned" to line.scanned
        )
        // Other {LINES.*} fields; these and task values print "-" when blank.
        val dashFields = mapOf("line" to line.line, "type" to line.type, "status" to line.status, "extra" to line.extra)
        return linesKey.replace(tpl) { m ->
            val key = m.groupValues[1]
            // Line fields are checked before task keys, so {LINES.type} prints line.type and never
            // the task type.
            when {
                plainFields.containsKey(key) -> plainFields[key] ?: ""
                dashFields.containsKey(key) -> dashFields[key]?.takeIf { it.isNotBlank() } ?: "-"
                // Any task map key also works inside LINES; for example, {LINES.city} prints the
                // task city.
                task.containsKey(key) -> task[key]?.takeIf { it.isNotBlank() } ?: "-"
                else -> m.value // unknown key is left as is
            }
        }
    }
}
