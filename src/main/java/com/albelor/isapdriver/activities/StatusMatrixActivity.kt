package com.albelor.isapdriver.activities

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.isapscanner.utils.AppConstants
import com.albelor.isapdriver.R
import databaseHelper.AppDatabase
import helper.StatusMatrix
import kotlinx.coroutines.launch

/**
 * Read-only decision matrix for close settings: one row per reason, the
 * question behaviours as columns, values coloured by whether the answer is
 * required or not.
 *
 * The header row and each reason row are separate LinearLayouts, all laid
 * out at the same fixed cell widths, so any row can be as tall as it needs
 * to be without breaking column alignment. The grey dividers between rows
 * are ordinary Views.
 */
class StatusMatrixActivity : AppCompatActivity() {

    // Width (dp) of the dedicated "Reason" name column.
    private val nameWidth = 116

    // Width (dp) of each value column.
    private val columnWidth = 34

    // Required = darker red, not required = plain grey, decision-specific
    // notes = blue to stand apart from both.
    private val required = Color.parseColor("#C62828")
    private val none = Color.parseColor("#9E9E9E")
    private val note = Color.parseColor("#1565C0")

    // Every question behaviour gets its own column, so combinations simply
    // show side by side.
    private val columns = listOf(
        Column("Sign") { yes(it.signature != null) },
        Column("Pic") { yes(it.picture != null) },
        Column("Note") { yes(it.comments != null) },
        Column("Load") { yes(it.loadPhotoRequired) },
        Column("Scan") {
            // This column's colours are inverted: "off" is the notable state (blue) and "on" is
            // the normal state (black).
            if (it.scanChecksOff) Pair("off", note) else Pair("on", Color.BLACK)
        },
        Column("Part") { yes(it.partialLinesNotAllowed) },
        Column("Ask") {
            // The when is exhaustive over Question, so adding a Question value will not compile
            // until this column handles it.
            when (it.question) {
                StatusMatrix.Question.SKIPPED -> Pair("skip", note)
                StatusMatrix.Question.OWN_TEXT -> Pair("own", note)
                StatusMatrix.Question.STANDARD -> Pair("std", Color.BLACK)
            }
        }
    )

    /**
     * Each column maps a row to its display text and a colour int.
     */
    private data class Column(val title: String, val cell: (StatusMatrix.Row) -> Pair<String, Int>)

    // Yes/no answers are shown as marks: ● in red for yes, – in grey for no.
    private fun yes(b: Boolean): Pair<String, Int> =
        if (b) Pair("●", required) else Pair("–", none)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_status_matrix)
        AppConstants.setStatusBar(this)
        findViewById<View>(R.id.linBack).setOnClickListener { finish() }
        colourLegendMarks()
        buildTable()
    }

    /**
     * Prints the legend's mark characters in the matrix's own colours:
     * ● red (#C62828), – grey (#9E9E9E), the same rules the table applies,
     * so the legend matches what the cells show.
     */
    private fun colourLegendMarks() {
        // The loop walks a list of table ids, so more legend tables can be coloured by adding
        // their ids here.
        listOf(R.id.tableLegend).forEach { tableId ->
            val table = findViewById<TableLayout>(tableId)
            for (i in 0 until table.childCount) {
                // Rows that are not TableRows, or whose second child is not a TextView, are
                // skipped. The meaning text sits at index 1.
                val row = table.getChildAt(i) as? TableRow ?: continue
                val meaning = row.getChildAt(1) as? TextView ?: continue
                val text = SpannableString(meaning.text)
                // offset counts UTF-16 chars, the unit SpannableString indices use. Both marks are
                // single chars, so each span is one char wide.
                var offset = 0
                for (c in text) {
                    when (c) {
                        '●' -> text.setSpan(
                            ForegroundColorSpan(required), offset, offset + 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        '–' -> text.setSpan(
                            ForegroundColorSpan(none), offset, offset + 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    offset++
                }
                // The text is assigned back so the spans take effect.
                meaning.text = text
            }
        }
    }

    private fun buildTable() {
        val headerRow = findViewById<LinearLayout>(R.id.llHeaderRow)
        val rowsContainer = findViewById<LinearLayout>(R.id.llRows)

        // The header is added before the database load starts, so it shows even when no rows
        // follow.
        headerRow.addView(
            cell(
                "Reason", nameWidth, Gravity.START, bold = true,
                textColor = Color.BLACK, background = Color.parseColor("#E0E0E0")
            )
        )
        columns.forEach { col ->
            headerRow.addView(
                cell(
                    col.title, columnWidth, Gravity.CENTER, bold = true,
                    textColor = Color.BLACK, background = Color.parseColor("#E0E0E0")
                )
            )
        }

        // The coroutine is tied to the activity lifecycle and is cancelled when the activity is
        // destroyed.
        lifecycleScope.launch {
            val rows = StatusMatrix.rows(dao().getAllSettings())
            // With no rows, only the message is added and no group headers or dividers are shown.
            if (rows.isEmpty()) {
                rowsContainer.addView(
                    TextView(this@StatusMatrixActivity).apply {
                        text = "No close reasons have been downloaded yet. Log in (or sync) first."
                        setPadding(dp(16), dp(16), dp(16), dp(16))
                    }
                )
                return@launch
            }
            var lastGroup = ""
            rows.forEach { r ->
                val group = StatusMatrix.groupTitle(r.type, r.status)
                // A group header is added only when the title differs from the previous row's.
                // Rows must arrive ordered by group, or the same title gets a second header.
                if (group != lastGroup) {
                    lastGroup = group
                    rowsContainer.addView(
                        TextView(this@StatusMatrixActivity).apply {
                            text = group
                            textSize = 14f
                            setTypeface(null, Typeface.BOLD)
                            setTextColor(Color.WHITE)
                            setBackgroundColor(Color.parseColor("#FF6E00"))
                            setPadding(dp(8), dp(6), dp(8), dp(6))
                            // The header spans the whole table width. With 7 columns that is 116 +
                            // 34 * 7 = 354 dp.
                            layoutParams = LinearLayout.LayoutParams(
                                dp(nameWidth + columnWidth * columns.size),
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                        }
                    )
                }
                // The label wraps (no ellipsis): long reason names must stay
                // readable, the row simply grows taller.
                val rowLayout = LinearLayout(this@StatusMatrixActivity).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER_VERTICAL
                    // Tapping a row shows its full detail, because the one-word cells can't.
                    setOnClickListener {
                        AlertDialog.Builder(this@StatusMatrixActivity)
                            .setTitle("${StatusMatrix.groupTitle(r.type, r.status)}: ${r.label}")
                            .setMessage(StatusMatrix.detail(r))
                            .setPositiveButton("Ok", null)
                            .show()
                    }
                    addView(
                        cell(
                            r.label, nameWidth, Gravity.START, bold = false,
                            textColor = Color.BLACK, background = Color.WHITE
                        )
                    )
                    columns.forEach { col ->
                        val c = col.cell(r)
                        addView(
                            cell(
                                c.first, columnWidth, Gravity.CENTER,
                                bold = true, textColor = c.second, background = Color.WHITE
                            )
                        )
                    }
                }
                rowsContainer.addView(rowLayout)
                // This is a 1 dp divider at full table width, added after every row.
                rowsContainer.addView(
                    View(this@StatusMatrixActivity).apply {
                        setBackgroundColor(Color.parseColor("#DDDDDD"))
                        layoutParams = LinearLayout.LayoutParams(
                            dp(nameWidth + columnWidth * columns.size), dp(1)
                        )
                    }
                )
            }
        }
    }

    private fun cell(
        text: String, widthDp: Int, gravity: Int, bold: Boolean,
        textColor: Int, background: Int
    ): TextView = TextView(this).apply {
        this.text = text
        // Vertical centring is combined with the caller's horizontal gravity.
        this.gravity = gravity or Gravity.CENTER_VERTICAL
        // The reason-name column gets a slightly larger type.
        textSize = if (gravity == Gravity.START) 13f else 12f
        setTextColor(textColor)
        setBackgroundColor(background)
        if (bold) setTypeface(null, Typeface.BOLD)
        setPadding(
            if (gravity == Gravity.START) dp(8) else dp(1), dp(10),
            if (gravity == Gravity.START) dp(4) else dp(1), dp(10)
        )
        layoutParams = LinearLayout.LayoutParams(
            dp(widthDp),
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * The result is truncated toward zero. For example, at density 2.0, 116 dp becomes 232 px and
     * 1 dp becomes 2 px.
     */
    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()
    /**
     * The database is looked up on every call.
     */
    private suspend fun dao() =
        AppDatabase.getDatabase(this).settingDao()
}
