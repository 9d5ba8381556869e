package com.albelor.isapdriver.activities

import android.text.InputType
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.isapscanner.utils.AppConstants
import com.example.isapscanner.utils.AppPreference
import databaseHelper.AppDatabase
import databaseHelper.linesManagement.LineEntity
import databaseHelper.tasksManagement.TaskEntity
import helper.ScanSounds
import java.util.Locale
import kotlinx.coroutines.launch

class LinesListActivity : AppCompatActivity() {
    companion object {
        var objTask: TaskEntity? = null
    }

    lateinit var db: AppDatabase

    private fun showManualEnterCodeDialog(
        selectedLine: LineEntity,
        labelCode: String? = selectedLine.code
    ) {
        // For "R" tasks, the label shown is the task's docnum rather than the line code.
        val rmaCode = if (objTask?.type == "R") objTask?.docnum else labelCode
        val input = EditText(this).apply {
            hint = "Enter code"
            inputType = InputType.TYPE_CLASS_TEXT or
                    InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            setSingleLine()
            imeOptions = EditorInfo.IME_ACTION_DONE
        }

        val container = FrameLayout(this).apply {
            // Converts 20dp to pixels, and the +0.5f rounds to the nearest pixel.
            val padding = (20 * resources.displayMetrics.density + 0.5f).toInt()
            setPadding(padding, 0, padding, 0)
            addView(input)
        }

        val builder = AlertDialog.Builder(this)

        if (objTask?.type == "R") {
            builder.setTitle("Manual code entry")
                .setMessage("Please print the RMA label '$rmaCode' and scan it, if your printer has failed, manually enter the item code here")
        } else {
            builder.setTitle("Please prepare label '$rmaCode' and enter the code ")
        }
        val dialog = builder.setView(container)
            .setPositiveButton("OK") { _, _ ->
                hideKeyboard(input)
                submitManualEnterCode(input)
            }
            .setNegativeButton("Cancel") { _, _ ->
                setSelectedBaseLine(null)
            }
            .create()
        // Handles both the keyboard Done action and a hardware Enter key. Unlike the OK button,
        // this path must dismiss the dialog itself.
        input.setOnEditorActionListener { _, actionId, event ->
            val isEnterKeyDown =
                event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN

            if (actionId == EditorInfo.IME_ACTION_DONE || isEnterKeyDown) {
                hideKeyboard(input)
                submitManualEnterCode(input)
                dialog.dismiss()
                true
            } else {
                false
            }
        }
        dialog.show()
        input.requestFocus()
    }

    private fun submitManualEnterCode(input: EditText) {
        // Locale.ROOT keeps uppercasing the same on every device locale.
        val typedCode = input.text.toString().trim().uppercase(Locale.ROOT)
        if (typedCode.isBlank()) {
            AppConstants.toastMessage(this, "Please enter a code")
            return
        }
        lifecycleScope.launch {
            resolveManualEnterCode(typedCode)
        }
    }

    private suspend fun resolveManualEnterCode(code: String) {
        val taskId = objTask?.id
        val matches = db.lineDao().getLinesByCodeOrBarcode(taskId, code)

        // The selection is cleared whether or not any line matched.
        setSelectedBaseLine(null) // setting base line null after getting result

        if (matches.isEmpty()) {
            loadTasks()
            ScanSounds.fail()
            AlertDialog.Builder(this)
                .setTitle("Error")
                .setMessage("Wrong code")
                .setPositiveButton("Ok", null)
                .show()
            return
        }
        applyScanToMatches(matches, true)
        loadTasks()
        return
    }

    /**
     * Replaces only the first run of '0' with the counter and the first run of '@' with the user
     * code, each left-padded with '0'. Mask "R000@@" with counter 7 and user code "5" gives
     * "R00705". padStart never truncates, so longer values widen the result.
     */
    private fun expandReturnCodeMask(mask: String, counter: Int, userCode: String): String {
        var result = mask

        Regex("0+").find(result)?.let {
            val number = counter.toString().padStart(it.value.length, '0')
            result = result.replaceRange(it.range, number)
        }

        Regex("@+").find(result)?.let {
            val code = userCode.padStart(it.value.length, '0')
            result = result.replaceRange(it.range, code)
        }

        return result
    }

    private suspend fun generateAndApplyReturnCode(baseLine: LineEntity) {

        if (isReturnRow(baseLine)) {
            showSelectOriginalLineDialog()
            return
        }

        // A line number that is not an integer leaves the function without generating a code.
        val lineNumber = baseLine.line?.toIntOrNull() ?: return

        val negativeLineNumber = (-lineNumber).toString()

        // A return line is keyed by the negated line number, so line "12" looks for "-12". When
        // one already exists, its code is reused instead of generating a new one.
        val existingReturnLine = db.lineDao().getExtraLineForTaskAndLine(
            baseLine.task,
            negativeLineNumber
        )

        if (existingReturnLine != null) {
            // If the existing return line has no code, the `?: return` leaves the whole function
            // without applying anything.
            returnCodeAction(
                baseLine = baseLine,
                scanCode = existingReturnLine.code ?: return
            )
            return
        }

        val mask = db.settingDao().getValue("kReturnCodeMask")
        if (mask.isNullOrBlank()){
            AppConstants.toastMessage(this, "Return code mask is not configured")
            return
        }
        val driverName =
            AppPreference.getStringPreference(this, AppPreference.username)
        val users =
            db.userDao().getUserByName(driverName)
        if (users == null) {
            ScanSounds.fail()
            AppConstants.toastMessage(this, "User is not enabled to generate return codes!")
            return
        } else {
            // A missing or non-numeric codenumber makes the first generated counter 1.
            val counter = ((users.codenumber?.toIntOrNull() ?: 0) + 1)
            val userCode = users.code.orEmpty()
            val generatedCode = expandReturnCodeMask(mask, counter, userCode)
            val success = returnCodeAction(baseLine, generatedCode)

            // The counter is stored only after the code was applied, so a failed apply does not
            // use up a number.
            if (!success) return
            db.userDao().updateUserCodeNumber(users.id, counter.toString())

        }



    }


}
