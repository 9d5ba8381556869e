/*
 * Shows a dialog of actions for one line row, offering return-code and toggle items according to
 * the row's code, line number and return-code state, and runs the database-touching choices in
 * lifecycleScope coroutines.
 */
package com.albelor.isapdriver.activities

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import databaseHelper.linesManagement.LineEntity
import kotlinx.coroutines.launch

/** Shows the action menu for a line row. */

internal suspend fun LinesListActivity.lineActionsChooser(line: LineEntity) {
    // A row qualifies only if its code starts with "Y" and its line parses to a positive number;
    // null or non-numeric lines count as 0, so "0" or "abc" fail.
    val isToggleable = line.code?.startsWith("Y") == true && (line.line?.toIntOrNull() ?: 0) > 0
    val isReturnCodeLine = isReturnRow(line)
    val returnCodeHidden = isReturnCodeHiddenForCurrentTask()

    // The click handler matches these exact strings, so any rename must be mirrored there.
    val options = mutableListOf("Print label")
    if (!returnCodeHidden && !isReturnCodeLine) {
        options.add("Generate Return Code")
    }
    if (isToggleable) {
        options.add("Toggle Line")
    }

    if (isReturnCodeLine) {
        options.add("Delete Return Code")
    }

    AlertDialog.Builder(this).apply {
        setTitle(line.name ?: line.code)
        setItems(options.toTypedArray()) { _, which ->
            when (options[which]) {
                "Generate Return Code" -> {
                    setSelectedBaseLine(line)
                    lifecycleScope.launch {
                        runReturnCodeFlow(line)
                    }
                }

                "Print label" -> showPrintDialog(line)
                "Delete Return Code" -> {
                    lifecycleScope.launch {
                        db.lineDao().deleteLine(line)
                        // Runs only after the delete returns, so the reloaded list omits the
                        // removed row.
                        loadLines()
                    }
                }

                "Toggle Line" -> {
                    lifecycleScope.launch {
                        toggleLineNumber(line)
                    }
                }
            }
        }
        // A null listener just dismisses the dialog.
        setNegativeButton("Cancel", null)
        show()
    }
}
