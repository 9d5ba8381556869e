package com.albelor.isapdriver.activities

import androidx.appcompat.app.AlertDialog
import databaseHelper.linesManagement.LineEntity
import helper.ScanSounds

/** Without a base line, shows the line-selection prompt or the manual code dialog; with one, either asks
 * to prepare the label by hand or starts the return code flow. */
internal suspend fun LinesListActivity.handleCodeButtonClick(baseLine: LineEntity?) {
    if (baseLine == null) {
        // A task with the return code hidden skips the prompt and goes straight to the manual code
        // dialog.
        val prompt = if (isReturnCodeHiddenForCurrentTask()) null else lineSelectionPrompt()
        when {
            prompt == null -> showManualCodeDialog()
            else -> {
                ScanSounds.fail()
                val dlg = AlertDialog.Builder(this).setTitle(prompt.first)
                if (prompt.second != null) dlg.setMessage(prompt.second)
                dlg.setPositiveButton("Ok", null).show()
            }
        }
        return
    }

    if (isReturnCodeHiddenForCurrentTask()) {
        showManualCodeDialog()
        return
    }

    val returnCodeScan = db.settingDao().getValue("kReturnCodeScan")
    // The return code flow starts unless scanning is off and the label is prepared by hand; only
    // that case shows the prepare-label message.
    if (returnCodeScan == "1" || !isCollectionLabelByHand()) {
        runReturnCodeFlow(baseLine, true)
    } else {
        AlertDialog.Builder(this)
            .setTitle("Please prepare label with code : '${baseLine.code ?: ""}'")
            .setPositiveButton("Ok", null).show()
    }
}
