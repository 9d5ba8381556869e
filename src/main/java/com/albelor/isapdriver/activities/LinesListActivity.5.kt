package com.albelor.isapdriver.activities

import android.content.Intent
import android.view.Gravity
import android.view.ViewGroup.LayoutParams
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import databaseHelper.AppDatabase
import databaseHelper.linesManagement.LineEntity
import databaseHelper.tasksManagement.TaskEntity
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class LinesListActivity : AppCompatActivity() {

    private var isPictureForced: Boolean = false
    private lateinit var db: AppDatabase

    /**
     * Asks the user why the code was entered manually, when the setting is enabled
     * and the line has no reason yet, and stores the chosen reason code.
     */
    private suspend fun maybePromptManualScanReason(objLine: LineEntity) {
        // 1. Check setting [kManualScanReason] != null && != 0
        val isManualScanReasonEnabled = db.settingDao().getValue("kManualScanReason")

        // The feature stays off when the setting is missing, blank or "0"; any other value turns
        // it on.
        if (isManualScanReasonEnabled.isNullOrBlank() || isManualScanReasonEnabled == "0") {
            return
        }

        // 2. Check line [manualscanreason] is not set yet
        if (!objLine.manualscanreason.isNullOrBlank()) {
            return
        }

        // 3. If everything is okay, ask the user to select a reason
        val reasonCode = suspendCancellableCoroutine<String> { continuation ->

            val padding = (20 * this.resources.displayMetrics.density + 0.5f).toInt()
            val dialogLabel = TextView(this).apply {
                text = "Manual Code Entry Reason - Please select reason for manual code entry"
                setPadding(0, 0, 0, padding)
            }
            val firstReason = Button(this).apply {
                text = "I could not find the barcode"
                gravity = Gravity.CENTER
            }
            val secondReason = Button(this).apply {
                text = "The barcode failed to scan"
                gravity = Gravity.CENTER
            }

            val layout = LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
               // The padding is 20dp converted to pixels and rounded; at density 2.0, 20 × 2 + 0.5
               // = 40.5, which gives 40.
               setPadding(padding, padding, padding, padding)
                addView(dialogLabel)
                addView(firstReason, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
                addView(secondReason, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
            }

            // The dialog cannot be cancelled and has no built-in buttons, so the coroutine resumes
            // only through one of the two reason buttons.
            val dialog = AlertDialog.Builder(this)
                .setTitle("Manual entry")
                .setView(layout)
                .setCancelable(false)
                .create()

            firstReason.setOnClickListener {
                // "1" and "2" are the reason codes stored on the line.
                continuation.resume("1")
                dialog.dismiss()
            }

            secondReason.setOnClickListener {
                continuation.resume("2")
                dialog.dismiss()
            }

            dialog.show()
        }

        // 4. Update database object
        db.lineDao().setManualScanReason(objLine.id.toString(), reasonCode)
    }

    /**
     * Asks whether the box is in good condition when the setting for the task type is enabled;
     * if not, a picture is forced.
     */
    private suspend fun maybeAskBoxConfirmationQuestion(taskType: String?) {
        if (taskType.isNullOrBlank()) {
            return
        }

        // The key is per task type; task type "T" reads "kScanPictureQuestionT".
        val pictureForced = db.settingDao().getValue("kScanPictureQuestion$taskType")

        // Only the exact value "1" turns this on, unlike the manual-scan setting, where any value
        // other than "0" does.
        if (pictureForced != "1") {
            return
        }

        // Ask the user about the box condition
        val isBoxGoodCondition = suspendCancellableCoroutine<Boolean> { continuation ->

            val builder: AlertDialog.Builder = AlertDialog.Builder(this)
            builder.setTitle("Is the box in good condition ?")
                .setCancelable(false)
                .setNegativeButton("No") { _, _ ->
                    continuation.resume(false)

                }.setPositiveButton("Yes") { _, _ ->
                    continuation.resume(true)

                }

            builder.show()
        }

        if (!isBoxGoodCondition) {
            // Nothing here sets it back to false, so one "No" keeps the picture forced for the
            // rest of this activity's life.
            isPictureForced = true
            // This prompt does not suspend; the function returns while it is still showing.
            AlertDialog.Builder(this@LinesListActivity)
                .setTitle("Please take a picture !")
                .setPositiveButton("Ok", null)
                .show()
        }
    }

    /**
     * Open the close activity
     */
    fun openCloseScreen(@Suppress("SameParameterValue") forcedStatus: String) {
        objTask.let {
            // Values reach TasksCloseActivity through its static fields, so they must be set
            // before startActivity.
            TasksCloseActivity.objTask = objTask
            TasksCloseActivity.pictureForced = isPictureForced
            TasksCloseActivity.forcedStatus = forcedStatus
            val intent = Intent(this, TasksCloseActivity::class.java)
            startActivity(intent)
        }
    }

    companion object {
        private var objTask: TaskEntity? = null
    }
}
