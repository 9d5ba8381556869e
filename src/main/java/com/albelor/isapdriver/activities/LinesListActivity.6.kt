package com.albelor.isapdriver.activities

import adapters.ListsListAdapter
import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.budiyev.android.codescanner.CodeScanner
import com.example.isapscanner.utils.AppConstants
import databaseHelper.AppDatabase
import databaseHelper.linesManagement.LineEntity
import databaseHelper.tasksManagement.TaskEntity
import helper.ScanSounds
import helper.TaskDisplay
import helper.TaskStatusView
import kotlinx.coroutines.launch

class LinesListActivity : AppCompatActivity() {

    /**
     * Shared across all instances and read by every header field. It must be assigned before
     * setRouteData runs.
     */
    companion object {
        var objTask: TaskEntity? = null
    }

    private lateinit var recyclerLines: RecyclerView

    var arrTasksList: List<LineEntity> = listOf()
    private lateinit var tvRoute: TextView
    private lateinit var tvTaskId: TextView
    private lateinit var tvRouteStop: TextView
    private lateinit var tvDocNum: TextView
    private lateinit var tvName: TextView
    private lateinit var tvTimeSlot: TextView
    private lateinit var tvDueDate: TextView
    private lateinit var tvPhoneNumber: TextView
    private lateinit var tvAddress: TextView
    private lateinit var tvDeliveryMessage: TextView

    lateinit var adapterLines: ListsListAdapter
    private lateinit var relativeErrorLayout: RelativeLayout
    lateinit var db: AppDatabase
    private lateinit var codeScanner: CodeScanner

    private lateinit var scannerOverlay: FrameLayout

    /**
     * Registered as a property initializer because result launchers must be registered before the
     * activity reaches STARTED. If permission is denied, the overlay stays hidden and no preview
     * starts.
     */
    private val cameraPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                scannerOverlay.visibility = View.VISIBLE
                codeScanner.startPreview()
            }
        }

    fun setRouteData() {
        // Status line with the display text of the task's reason.
        lifecycleScope.launch {
            TaskStatusView.showStatusLine(
                tvDeliveryMessage,
                objTask?.status,
                AppConstants.reasonDisplayText(db, objTask?.reason)
            )
        }
        tvRoute.setText(objTask?.route.toString())
        tvTaskId.setText(objTask?.id.toString())
        tvRouteStop.setText("#" + objTask?.sequence.toString())
        tvDocNum.setText(objTask?.docnum + "  " + objTask?.subject)
        TaskStatusView.applyHeaderColour(
            tvDocNum,
            TaskDisplay.linesDocColour(objTask?.type)
        )

        tvName.setText(objTask?.person.toString())
        tvPhoneNumber.text =
            TaskDisplay.phones(objTask?.phone, objTask?.mobile).ifEmpty { "-" }
        tvDueDate.text =
            AppConstants.formatDueDate(objTask?.due).ifEmpty { "-" }
        // Trimmed so that a whitespace-only time slot shows "-".
        val ts = objTask?.timeslot?.trim().orEmpty()
        tvTimeSlot.text = ts.ifEmpty { "-" }
        tvAddress.text = TaskDisplay.address(
            objTask?.address1,
            objTask?.address2,
            objTask?.city,
            objTask?.zipcode?.replace("+", " "),
            true
        ).ifEmpty { "-" }

        loadTasks()
    }

    fun loadTasks() {
        lifecycleScope.launch {
            val taskDao = db.lineDao()
            // Replaces the list that filterTasks and isReturnRow read. Until this coroutine
            // finishes, those functions see the previous list, which starts empty.
            arrTasksList = taskDao.getLinesByTask(objTask?.id)
            if (arrTasksList.isNotEmpty()) {
                recyclerLines.visibility = View.VISIBLE
                relativeErrorLayout.visibility = View.GONE
                adapterLines.updateList(arrTasksList)
            } else {
                recyclerLines.visibility = View.GONE
                relativeErrorLayout.visibility = View.VISIBLE
            }
        }
    }

    private fun filterTasks(query: String) {
        // A blank query restores the full list instead of filtering.
        if (query.isBlank()) {
            adapterLines.updateList(arrTasksList)
            return
        }

        // A null code, name or quantity never matches.
        val filtered = arrTasksList.filter { t ->
            t.code?.contains(query, ignoreCase = true) == true ||
                    t.name?.contains(query, ignoreCase = true) == true ||
                    t.quantity?.contains(query, ignoreCase = true) == true
        }
        adapterLines.updateList(filtered)
    }

    fun startScanner() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            scannerOverlay.visibility = View.VISIBLE
            codeScanner.startPreview()
        } else {
            // If the request is granted, the launcher callback starts the preview.
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    private fun stopScanner() {
        scannerOverlay.visibility = View.GONE
        codeScanner.stopPreview()
    }

    private fun showLineActionsChooser(line: LineEntity) {
        lifecycleScope.launch {
            lineActionsChooser(line, this@LinesListActivity)
        }
    }

    /** A row is a return row when its line number is negative, or when it has no type and
     *  another row with the same line number has one. Rows without a numeric line are not. */
    fun isReturnRow(line: LineEntity): Boolean {
        // A missing or non-numeric line number is never treated as a return row.
        val n = line.line?.toIntOrNull() ?: return false
        if (n < 0) return true
        // A typed row is never the return counterpart of a duplicated line number.
        if (!line.type.isNullOrBlank()) return false
        // Excludes the row itself by id. Line numbers are compared as strings, so "01" and "1" do
        // not match.
        return arrTasksList.any { it.id != line.id && it.line == line.line && !it.type.isNullOrBlank() }
    }



    private fun showSelectOriginalLineDialog() {
        // The failure sound plays before the dialog appears.
        ScanSounds.fail()
        AlertDialog.Builder(this)
            .setTitle("Error")
            .setMessage("Please select the original line first!")
            .setPositiveButton("Ok",null)
            .show()
    }

}
