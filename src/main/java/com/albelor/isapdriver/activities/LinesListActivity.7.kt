package com.albelor.isapdriver.activities

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.isapscanner.utils.AppConstants
import databaseHelper.AppDatabase
import databaseHelper.linesManagement.LineEntity
import databaseHelper.tasksManagement.TaskEntity
import helper.ReturnLabel
import helper.ScanSounds
import kotlinx.coroutines.launch

class LinesListActivity : AppCompatActivity() {

    companion object {
        var objTask: TaskEntity? = null
    }


    lateinit var db: AppDatabase


    private var selectedBaseLine: LineEntity? = null
    private var isAwaitingReturnCodeScan = false

    suspend fun isReturnCodeHiddenForCurrentTask(): Boolean {
        // Only the exact value "1" enables the setting.
        val t = objTask?.type ?: ""
        return db.settingDao().getValue("kReturnCodeHidden$t") == "1"
    }

    // Flips the sign of a numeric line number and marks the line as changed.
    suspend fun toggleLineNumber(line: LineEntity) {
        val key = line.line ?: return
        val num = key.toIntOrNull() ?: return
        // Negating toggles the sign both ways, e.g. "12" becomes "-12" and "-12" becomes "12". A
        // null or non-numeric line number leaves the row unchanged.
        val newKey = (-num).toString()

        db.lineDao().updateLine(line.copy(line = newKey, isModified = true))
        loadTasks()
    }

    private fun onCodeButtonClicked() {
        if (isLockedWithAlert()) return
        // The selection is read before launching, so a later change to selectedBaseLine does not
        // affect this coroutine.
        val selectedLine = selectedBaseLine
        lifecycleScope.launch {
            codeButtonClickedFlow(selectedLine)
        }
    }

    suspend fun isCollectionLabelByHand(): Boolean {
        return objTask?.type == "C" &&
            db.settingDao().getValue("kCollectionCodeManualGenerate") == "1"
    }

    suspend fun lineSelectionPrompt(): Pair<String, String?>? {
        return when {
            // Scanning is checked first, so it wins when scan and generate are both enabled.
            db.settingDao().getValue("kReturnCodeScan") == "1" ->
                "Item" to "Please select item to assign the return code"

            isCollectionLabelByHand() ->
                "Please select line to generate the code" to null

            db.settingDao().getValue("kReturnCodeGenerate") == "1" ->
                "Please select line to generate the return code" to null

            else -> null
        }
    }

    suspend fun runReturnCodeFlow(baseLine: LineEntity, fallbackToManualEntry: Boolean = false) {
        when {
            db.settingDao().getValue("kReturnCodeScan") == "1" -> {
                // The flag is set before the scanner starts, so the next scan result is treated as
                // a return code.
                isAwaitingReturnCodeScan = true
                startScanner()
            }

            db.settingDao().getValue("kReturnCodeGenerate") == "1" ->
                generateAndApplyReturnCode(baseLine)

            // Manual entry is offered only when the caller asks for it and neither scan nor
            // generate is enabled.
            fallbackToManualEntry -> showManualCodeDialog()
            else -> AppConstants.toastMessage(this, "Return code generation is not enabled")
        }
    }

    private fun onManualScanCodeButtonClicked() {
        if (isLockedWithAlert()) return
        val selectedLine = selectedBaseLine
        if (selectedLine == null) {
            ScanSounds.fail()
            AppConstants.toastMessage(this, "Please select a line first")
            return
        }

        val t = objTask?.type ?: ""
        lifecycleScope.launch {
            when {
                db.settingDao().getValue("kManualScan$t") == "1" ->
                    applyScanToLine(selectedLine, isManualEntry = false)
                db.settingDao().getValue("kManualEnter$t") == "1" -> {
                    val allLines = db.lineDao().getLinesByTask(objTask?.id)
                    val code = ReturnLabel.codeFor(selectedLine, allLines)
                    showManualEnterCodeDialog(selectedLine, code)
                    // Returns before the reload and before clearing the selection, so the dialog's
                    // line stays selected.
                    return@launch
                }
                else -> {
                    AppConstants.toastMessage(this@LinesListActivity, "Manual scan is not enabled for this task")
                    return@launch
                }
            }
            loadTasks()
            setSelectedBaseLine(null)
        }
    }

}
