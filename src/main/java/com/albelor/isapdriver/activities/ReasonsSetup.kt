package com.albelor.isapdriver.activities

import com.example.isapscanner.utils.AppConstants
import helper.ReasonMemory

/**
 * Fills the reason spinner; for the opening status preselects the remembered reason until the
 * driver touched the reasons, for a closed task selects its stored reason.
 */
suspend fun TasksCloseActivity.reasonsFlow(status: String?) {
    // A null or blank type falls back to "D", so status "S" is looked up as "StatusDS".
    val type = TasksCloseActivity.objTask?.type.let { if (it.isNullOrBlank()) "D" else it }
    val statusReason = "Status" + type + status
    arrReasonSettings  = db.settingDao().getListOfReasonsForStatus(statusReason)

    if (arrReasonSettings.isNotEmpty()) {
        // Null labels become empty strings so spinner positions match arrReasonSettings.
        val arr = arrReasonSettings.map { it.value ?: "" }
        val spinnerAdapter = StatusSpinnerAdapter(this, arr)
        spinnerStatus.adapter = spinnerAdapter

        // The remembered reason never overrides a choice the driver already made.
        if (!driverTouchedReasons && status == openingStatus && !isTaskClosed()) {
            val remembered = ReasonMemory.recall(type, status)
            val ri = remembered?.let { r ->
                arrReasonSettings.indexOfFirst { it.code == r }
            } ?: -1
            if (ri >= 0) spinnerStatus.setSelection(ri)
        }

        if (isTaskClosed()) {
            val i = arrReasonSettings.indexOfFirst {
                // Matches by code ignoring case, or by exact label; no match keeps the current
                // selection.
                it.code.equals(TasksCloseActivity.objTask?.reason, ignoreCase = true) ||
                    it.value == TasksCloseActivity.objTask?.reason
            }
            if (i >= 0) spinnerStatus.setSelection(i)
        }
    } else {
        AppConstants.toastMessage(this,
            "Reasons haven't been downloaded yet, please sync")
    }
}
