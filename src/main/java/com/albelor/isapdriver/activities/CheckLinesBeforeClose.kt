/*
 * Turns the outcome of LinesCloseCheck.decide, which is built from the task's lines and the
 * validation setting, into one of three results: a fail sound with an alert, a warning the user
 * must acknowledge, or a direct call to openCloseScreen.
 */
package com.albelor.isapdriver.activities

import androidx.appcompat.app.AlertDialog
import helper.LinesCloseCheck
import helper.ScanSounds

/** Checks the current task's lines and either blocks closing, warns first, or opens the close screen. */
internal suspend fun LinesListActivity.checkLinesBeforeClose() {
    val objTask = LinesListActivity.objTask
    val taskId = objTask?.id
    val lines = db.lineDao().getLinesByTask(taskId)
    // Only the exact value "1" turns validation on. A missing or different setting counts as off.
    val validationBefore = db.settingDao().getValue("kValidationBefore") == "1"
    when (val decision = LinesCloseCheck.decide(lines, validationBefore)) {
        is LinesCloseCheck.Decision.Block -> {
            ScanSounds.fail()
            AlertDialog.Builder(this)
                .setTitle(decision.title)
                .setMessage(decision.message)
                .setPositiveButton("Ok", null).show()
        }
        is LinesCloseCheck.Decision.Open -> {
            if (decision.warning == null) {
                openCloseScreen(decision.status)
            } else {
                // Not cancelable, so the close screen with the decided status opens only after the
                // user taps Ok.
                AlertDialog.Builder(this).setTitle(decision.warning.first)
                    .setMessage(decision.warning.second).setCancelable(false)
                    .setPositiveButton("Ok") { _, _ -> openCloseScreen(decision.status) }.show()
            }
        }
        LinesCloseCheck.Decision.NoStatus -> openCloseScreen(null)
    }
}
