package com.albelor.isapdriver.activities

import adapters.ListsListAdapter
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import databaseHelper.AppDatabase
import databaseHelper.linesManagement.LineEntity
import databaseHelper.tasksManagement.TaskEntity
import helper.LineScan
import helper.ScanCodes
import helper.ScanSounds
import kotlinx.coroutines.launch

class LinesListActivity : AppCompatActivity() {
    lateinit var db: AppDatabase
    lateinit var adapterLines: ListsListAdapter
    private lateinit var btnManualScanCode: TextView

    private var selectedBaseLine: LineEntity? = null
    private var defaultManualScanLabel: String = "Manual code entry"

    companion object {
        /**
         * Held in the companion, so it is shared by every instance of this activity.
         */
        var objTask: TaskEntity? = null
    }

    private fun refreshManualScanLabel() {
        // This can run before both fields are assigned, so it returns instead of throwing.
        if (!this::btnManualScanCode.isInitialized || !this::db.isInitialized) return

        // Read once so the coroutine uses the selection from call time, even if it changes later.
        val base = selectedBaseLine

        lifecycleScope.launch {
            val taskType = objTask?.type ?: ""

            if (base == null) {
                btnManualScanCode.text = defaultManualScanLabel
                return@launch
            }

            val settingDao = db.settingDao()
            val manualScanValue = settingDao.getValue("kManualScan$taskType")

            // kManualScan takes precedence, so kManualEnter is read only when kManualScan is not
            // "1".
            if (manualScanValue == "1") {
                btnManualScanCode.text = "+ 1"
                return@launch
            }

            val manualEnterValue = db.settingDao().getValue("kManualEnter$taskType")
            if(manualEnterValue == "1"){

                btnManualScanCode.text = "+ ?"
            }
            else{
                btnManualScanCode.text = defaultManualScanLabel
            }

        }
    }

    private fun isLockedWithAlert(): Boolean {
        if (objTask?.locked != "1") return false

        AlertDialog.Builder(this)
            .setTitle("Locked")
            .setMessage("This task is locked, you can't perform this action.")
            .setPositiveButton("Ok", null)
            .show()
        return true
    }

    //region Manual scan
    //---------------------------------------------------------------------------------------------------------------
    fun updateScanQuantity(scannedQuantity: String, isManualEntry: Boolean = false) {
        // A locked task shows the alert and starts no coroutine.
        if (isLockedWithAlert()) return

        lifecycleScope.launch {
            LinesListActivityQuantityScanHandler.runScanQuantityUpdate(
                activity = this@LinesListActivity,
                scannedQuantity = scannedQuantity,
                isManualEntry = isManualEntry
            )
        }
    }

    suspend fun findLinesForScan(scanned: String): List<LineEntity> {
        val taskId = objTask?.id
        val candidates = ScanCodes.candidates(scanned)

        // Candidates are tried in order and the first one with any matching line wins; later
        // candidates are not queried.
        for (c in candidates) {
            val res = db.lineDao().getLinesByCodeOrBarcode(taskId, c)
            if (res.isNotEmpty()) return res
        }
        return emptyList()
    }

    suspend fun applyScanToMatches(
        matches: List<LineEntity>,
        isManualEntry: Boolean
    ): Boolean {
        val target = LineScan.lineToCount(matches)

        // A null target means no matching line can take another count.
        if (target == null) {
            showOverscanBlockedDialog()
            return false
        }

        return applyScanToLine(
            objLine = target,
            isManualEntry = isManualEntry
        )
    }

    private suspend fun applyScanToLine(
        objLine: LineEntity,
        isManualEntry: Boolean
    ): Boolean {
        // A missing or non-numeric count is treated as 0. A missing quantity becomes 0, so every
        // scan of that line is blocked. Example: scanned "2", quantity "3" gives 3 and is
        // accepted; scanned "3" gives 4 and is blocked.
        val currentScanned = objLine.scanned?.toIntOrNull() ?: 0
        val maxQty = objLine.quantity?.toIntOrNull() ?: 0
        val newQty = currentScanned + 1

        if (newQty > maxQty) {
            showOverscanBlockedDialog()
            return false
        }

        db.lineDao().updateScannedQty(objLine.id.toString(), newQty.toString(), "scanner")
        adapterLines.setLastScannedLineId(objLine.id)
        ScanSounds.ok()

        if (isManualEntry) {
            maybePromptManualScanReason(objLine)
        }

        maybeAskBoxConfirmationQuestion(objTask?.type)
        return true
    }

    fun showCodeNotRecognisedDialog(scan: String) {
        ScanSounds.fail()

        AlertDialog.Builder(this)
            .setTitle("Error")
            .setMessage("Code not recognised ($scan)")
            .setPositiveButton("Ok", null)
            .show()
    }

    private fun showOverscanBlockedDialog() {
        ScanSounds.fail()

        AlertDialog.Builder(this)
            .setTitle("Error")
            .setMessage("This item has been scanned already, please check the code and try again.")
            .setPositiveButton("Ok", null)
            .show()
    }
}
