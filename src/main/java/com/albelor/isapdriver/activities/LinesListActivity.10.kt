package com.albelor.isapdriver.activities

import androidx.appcompat.app.AppCompatActivity
import com.example.isapscanner.utils.AppConstants
import databaseHelper.linesManagement.LineEntity
import databaseHelper.tasksManagement.TaskEntity
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LinesListActivity : AppCompatActivity() {

    companion object {
        /**
         * Shared by every instance. It must be set before downloadZPLReceipt runs, or the built-in
         * receipt is printed with empty task fields.
         */
        var objTask: TaskEntity? = null
    }

    // ── Receipt: ZPL II, 812 dots wide ───────────────────────────────────────
    // Built-in label layout used when no stored template is available
    private fun buildZplReceipt(line: LineEntity): String {
        val task      = objTask
        val dateStr   = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(Date())
        val routeId   = task?.route    ?: ""
        val taskId    = task?.id       ?: ""
        // Falls back to the numeric id when line.line is null.
        val lineId    = line.line      ?: line.id.toString()
        val docNum    = task?.docnum   ?: ""
        val type      = task?.kind     ?: ""
        val person    = task?.person   ?: ""
        val address   = ((task?.address1 ?: "") + " " + (task?.address2 ?: "")).trim()
        val subject   = task?.subject  ?: ""
        val seq       = task?.sequence ?: ""
        val zip       = task?.zipcode  ?: ""
        // Only the exact string "1" prints Yes; null or any other value prints No.
        val done      = if (task?.done == "1") "Yes" else "No"
        val printHead = "iSAP DRIVER"

        // Rows — label+value pairs, printed in this order
        val rows = listOf(
            "Document" to docNum,
            "Route"    to routeId,
            "Sequence" to seq,
            "Type"     to type,
            "Subject"  to subject,
            "Person"   to person,
            "Address"  to address,
            "Zip Code" to zip,
            "Done"     to done
        )

        val rowH    = 32

        val sb = StringBuilder()
        sb.appendLine("^XA")
        sb.appendLine("^CI28")                               // UTF-8 encoding
        sb.appendLine("^PW812")                              // print width in dots
        sb.appendLine("^LL640")                              // label length in dots
        sb.appendLine("^LH0,0")

        // ── Header
        sb.appendLine("^FO0,20^A0N,46,38^FB812,1,0,C,0^FD${printHead}^FS")
        // 772 is 812 minus a 20-dot margin on each side.
        sb.appendLine("^FO20,76^GB772,3,3^FS")

        // ── Route + Date row
        sb.appendLine("^FO20,90^A0N,26,22^FDRoute ID: ${routeId}^FS")
        // Same origin as the Route field. The 772-dot right-justified block pushes the date to the
        // right margin, so both fields share one row.
        sb.appendLine("^FO20,90^A0N,26,22^FB772,1,0,R,0^FDDate: ${dateStr}^FS")

        // ── Task + Line row
        sb.appendLine("^FO20,122^A0N,26,22^FDTask ID: ${taskId}^FS")
        sb.appendLine("^FO20,122^A0N,26,22^FB772,1,0,R,0^FDLine ID: ${lineId}^FS")

        // ── Divider
        sb.appendLine("^FO20,158^GB772,3,3^FS")

        // ── Task Details heading
        sb.appendLine("^FO20,168^A0N,34,30^FDTask Details:^FS")
        sb.appendLine("^FO20,212^GB772,2,2^FS")

        // ── Data rows
        var y = 224
        // Nine rows of 32 dots starting at 224 end at 512. The footer divider then sits at 512 and
        // the thank-you line at 530, inside the 640-dot label length.
        for ((label, value) in rows) {
            // Pads every label to 11 characters so each colon follows the same character count.
            val paddedLabel = label.padEnd(11)
            // Values can be long (subject, address) — truncate to fit thermal width
            val safeValue = value.take(32)
            sb.appendLine("^FO20,${y}^A0N,26,21^FD${paddedLabel}: ${safeValue}^FS")
            y += rowH
        }

        // ── Footer divider + thank you
        sb.appendLine("^FO20,${y}^GB772,3,3^FS")
        // Steps past the 3-dot divider so the text does not overlap it.
        y += 18
        sb.appendLine("^FO20,${y}^A0N,28,24^FB772,1,0,C,0^FDThank you for using iSAP Driver!^FS")

        // Prints one copy of the label.
        sb.appendLine("^PQ1")
        sb.appendLine("^XZ")
        return sb.toString()
    }

    // ── Template: ZPL II — load stored template for printer ──────────────────
    @Throws(IOException::class)
    fun downloadZPLReceipt(line: LineEntity): String {
        // With no task there is nothing to fill the task placeholders, so the built-in layout is
        // used.
        val task = objTask ?: return buildZplReceipt(line)

        // ── 1. Pick the right template key based on task kind ─────────────────
        //   Templates are looked up in "zpl_templates" as:
        //     "LineTemplateC.zpl"  — kind starting with 'C'
        //     "LineTemplateR.zpl"  — kind starting with 'R'
        //     "LineTemplateD.zpl"  — any other kind
        //   Fall back to LineTemplateD if the kind-specific file is missing.
        val preferredKey = when (task.kind?.trim()?.firstOrNull()?.uppercaseChar()) {
            'C'  -> "LineTemplateC"
            'R'  -> "LineTemplateR"
            else -> "LineTemplateD"    // 'D' or unknown
        }

        AppConstants.logD("ZPL_TEMPLATE", "task.kind='${task.kind}'  preferredKey=$preferredKey")

        // ── 2. Locate the template file ───────────────────────────────────────
        val templateDir = File(filesDir, "zpl_templates")
        // The kind-specific file is tried first, then LineTemplateD. When the kind is null, blank
        // or unknown, both checks look for the same LineTemplateD file.
        val templateFile: File = when {
            File(templateDir, "$preferredKey.zpl").exists() ->
                File(templateDir, "$preferredKey.zpl")
            File(templateDir, "LineTemplateD.zpl").exists() -> {
                AppConstants.logD("ZPL_TEMPLATE",
                    "'$preferredKey.zpl' missing — falling back to LineTemplateD.zpl")
                File(templateDir, "LineTemplateD.zpl")
            }
            else -> {
                AppConstants.logD("ZPL_TEMPLATE",
                    "No template file found in $templateDir — using built-in receipt")
                return buildZplReceipt(line)
            }
        }

        // ── 3. Current date & time ────────────────────────────────────────────
        val dateStr = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(Date())
        val timeStr = SimpleDateFormat("HH:mm:ss",   Locale.getDefault()).format(Date())

        // ── 4. Substitute global task placeholders ────────────────────────────
        var zpl = templateFile.readText(Charsets.UTF_8)
            .replace("{CURRENT_DATE}", dateStr)
            .replace("{CURRENT_TIME}", timeStr)
            // Task-level fields
            .replace("{TASK.company}",  task.company  ?: "")
            .replace("{TASK.person}",   task.person   ?: "")
            .replace("{TASK.phone}",    task.phone    ?: task.mobile ?: "")
            .replace("{TASK.id}",       task.id)
            .replace("{TASK.sequence}", task.sequence ?: "")
            .replace("{TASK.docnum}",   task.docnum   ?: "")
            .replace("{TASK.route}",    task.route    ?: "")

        // ── 5. If template uses {LINES} … {/LINES} block, substitute that section ──
        // The first block is filled with this line's data and replaces the block text;
        // without a block, the line placeholders are replaced throughout the template.
        val linesBlockRx = Regex("""\{LINES\}(.*?)\{/LINES\}""", RegexOption.DOT_MATCHES_ALL)
        // Non-greedy matching stops at the nearest {/LINES}. DOT_MATCHES_ALL lets a block span
        // several lines. find returns only the first block.
        val blockMatch = linesBlockRx.find(zpl)
        zpl = if (blockMatch != null) {
            // Group 1 is the text between the markers, so the markers themselves are dropped from
            // the output.
            val filledRow = blockMatch.groupValues[1]
                .replace("{LINES.name}",     line.name     ?: "")
                .replace("{LINES.code}",     line.code     ?: "")
                .replace("{LINES.barcode}",  line.barcode  ?: "")
                .replace("{LINES.quantity}", line.quantity ?: "")
                .replace("{LINES.scanned}",  line.scanned  ?: "")
            // String.replace swaps every copy of this exact block text. A later block with
            // different text keeps its {LINES} markers.
            zpl.replace(blockMatch.value, filledRow)
        } else {
            zpl
                .replace("{LINES.name}",     line.name     ?: "")
                .replace("{LINES.code}",     line.code     ?: "")
                .replace("{LINES.barcode}",  line.barcode  ?: "")
                .replace("{LINES.quantity}", line.quantity ?: "")
                .replace("{LINES.scanned}",  line.scanned  ?: "")
        }

        AppConstants.logD("ZPL_TEMPLATE",
            "ZPL ready: '${templateFile.name}'  ${zpl.length} chars")
        return zpl
    }
}
