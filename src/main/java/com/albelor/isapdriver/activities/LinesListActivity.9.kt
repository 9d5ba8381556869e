package com.albelor.isapdriver.activities

import adapters.ListsListAdapter
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.os.Build
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.isapscanner.utils.AppConstants
import databaseHelper.AppDatabase
import databaseHelper.linesManagement.LineEntity
import helper.ScanSounds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LinesListActivity : AppCompatActivity()
{
    internal lateinit var adapterLines: ListsListAdapter
    internal lateinit var db: AppDatabase
    private var pendingPrintLine: LineEntity? = null
    internal lateinit var relativeProgress: RelativeLayout

    /**
     * Scans one unit of a return against baseLine. It returns true only when the return row's
     * scanned count was raised. It shows dialogs and toasts, so it has to run on the main thread.
     */
    internal suspend fun returnCodeAction(baseLine: LineEntity, scanCode: String): Boolean
    {
        // Return rows must be scanned on their base/original line.
        if (isReturnRow(baseLine))
        {
            // This check comes before any lookup, so a scan on a return row never inserts
            // anything.
            showSelectOriginalLineDialog()
            return false
        }

        val task = baseLine.task
        // A non-numeric or missing line gives null and stops the scan, e.g. "12" becomes "-12" but
        // "A1" becomes null.
        val negatedLine = baseLine.line?.toIntOrNull()?.times(-1)?.toString()
        if (task == null || negatedLine == null)
        {
            AppConstants.toastMessage(this, "No line selected")
            return false
        }

        // --- Step 1: Check if scanned code already exists ---
        var bufferLine = db.lineDao().getLinsByBarcode(scanCode, task).firstOrNull()
        // Records whether this call inserted the row, so the blocked paths below delete only a row
        // they created and never an existing return line.
        val createdReturnLine = (bufferLine == null)
        if (bufferLine == null)
        {
            // Create a new return line with the base line's code and quantity, scanned=0
            db.lineDao().insertLine(
                row = LineEntity(
                    0,
                    task,
                    negatedLine, // Negate the line! (e.g. "5" becomes "-5")
                    null,
                    null,
                    null,
                    scanCode,
                    scanCode,
                    baseLine.code,
                    null,
                    baseLine.quantity,
                    "0",
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    true
                )
            )

            // The entity was built with id 0, so the row is read back to get the id used for the
            // update below.
            bufferLine = db.lineDao().getLinsByBarcode(scanCode, task).firstOrNull()
        }

        if (bufferLine == null)
        {
            AppConstants.toastMessage(this@LinesListActivity, "Could not create return line")
            return false
        }

        // --- Step 3: Apply normal scan rules on the selected line ---
        val bufferScanned = bufferLine.scanned?.toIntOrNull() ?: 0
        // A null or non-numeric quantity counts as 0, so Rule A then blocks every scan on that
        // line.
        val bufferQty = bufferLine.quantity?.toIntOrNull() ?: 0
        val newBufferScanned = bufferScanned + 1

        // -______- Rule A: Don't Overscan
        // - Return scanning is not allowed to exceed its original quantity.
        if (newBufferScanned > bufferQty)
        {
            showOverscanBlockedDialog()

            // If this return line was just created and the scan is blocked, delete it again
            if (createdReturnLine)
            {
                db.lineDao().deleteLine(bufferLine)
            }

            return false
        }

        // -______- Rule B: Don't scan MORE than the Normal Line!
        // Compare against the scanned quantity of the base line
        val baseLineEntity = baseLine
        // The return count may never pass the base line's scanned count, e.g. with 3 scanned on
        // the base line, the 4th return scan is refused.
        val normalScanned = baseLineEntity.scanned?.toIntOrNull() ?: 0

        // Check if new scanned quantity exceeds normal scanned quantity
        if (newBufferScanned > normalScanned)
        {
            // Play the fail sound
            ScanSounds.fail()

            // Show Alert
            AlertDialog.Builder(this)
                .setTitle("Error")
                .setMessage("Please scan the base line first.")
                .setPositiveButton("Ok", null)
                .show()

            // Undo buffer line creation
            if (createdReturnLine)
            {
                db.lineDao().deleteLine(bufferLine)
            }

            return false
        }

        // -______- Success! Update the buffer line
        db.lineDao().updateScannedQty(
            id = bufferLine.id.toString(),
            scanned = newBufferScanned.toString(),
            user = "scanner"
        )
        adapterLines.setLastScannedLineId(bufferLine.id)
        ScanSounds.ok()

        // Refresh the grid
        loadTasks()
        return true
    }

    /**
     * Printing starts only after the user confirms.
     */
    internal fun showPrintDialog(line: LineEntity)
    {
        AlertDialog.Builder(this)
            .setTitle("Print Line")
            .setMessage("Print receipt for:\n${line.name ?: line.code}")
            .setPositiveButton("Print") { _, _ ->
                findAndPrintOnZebraPrinter(line)
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun findAndPrintOnZebraPrinter(line: LineEntity)
    {
        // Handle Bluetooth Permissions for Android 12+ (SDK 31+)
        if (Build.VERSION.SDK_INT >= 31)
        {
            val permissions = arrayOf(
                android.Manifest.permission.BLUETOOTH_CONNECT,
                android.Manifest.permission.BLUETOOTH_SCAN
            )

            val needed = permissions.filter { checkSelfPermission(it) != android.content.pm.PackageManager.PERMISSION_GRANTED }

            if (needed.isNotEmpty())
            {
                // The line is kept so printing can resume from onRequestPermissionsResult. Request
                // code 1002 ties the two together.
                pendingPrintLine = line
                requestPermissions(needed.toTypedArray(), 1002)
                return
            }
        }

        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (bluetoothAdapter == null)
        {
            Toast.makeText(this, "Bluetooth not supported on this device.", Toast.LENGTH_SHORT)
                .show()
            return
        }

        if (!bluetoothAdapter.isEnabled)
        {
            Toast.makeText(
                this,
                "Please enable Bluetooth and try again.",
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        val pairedDevices = bluetoothAdapter.bondedDevices
        var zebraDevice: BluetoothDevice? = null

        // A null bonded set is treated as empty. The first name match in iteration order is used.
        for (device in pairedDevices ?: emptySet())
        {
            // A device without a name becomes "", which matches none of the patterns.
            val name = device.name ?: ""
            // Match paired devices by known Zebra printer name parts and prefixes
            if (name.contains("Zebra", ignoreCase = true) ||
                name.contains("QLn", ignoreCase = true) ||
                name.startsWith("ZQ", ignoreCase = true) ||
                name.startsWith("ZD", ignoreCase = true) ||
                name.startsWith("ZT", ignoreCase = true) ||
                name.startsWith("ZR", ignoreCase = true) ||
                name.startsWith("iMZ", ignoreCase = true) ||
                name.startsWith("RW", ignoreCase = true) ||
                name.startsWith("XXQ", ignoreCase = true))
            {
                zebraDevice = device
                break
            }
        }

        if (zebraDevice == null)
        {
            Toast.makeText(
                this, "Device not connected. No Zebra printer found in paired Bluetooth devices.",
                Toast.LENGTH_LONG
            ).show()
            return
        }

        relativeProgress.visibility = View.VISIBLE
        // Proceed to print on the found Zebra printer
        lifecycleScope.launch(Dispatchers.IO) {
            // Bluetooth printing runs on Dispatchers.IO so the UI thread is not blocked.
            // lifecycleScope cancels the job when the activity is destroyed.
            printOnZebraPrinter(zebraDevice, this@LinesListActivity, line)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1002)
        {
            // Only the connect permission is required for printing
            val connectIdx = permissions.indexOf(android.Manifest.permission.BLUETOOTH_CONNECT)
            // A negative index means the connect permission was not part of this request, so it
            // counts as granted.
            val connectGranted = connectIdx < 0 ||
                grantResults[connectIdx] == android.content.pm.PackageManager.PERMISSION_GRANTED
            if (connectGranted)
            {
                pendingPrintLine?.let {
                    findAndPrintOnZebraPrinter(it)
                }
            } else
            {
                Toast.makeText(this, "Bluetooth permission required to print.", Toast.LENGTH_SHORT)
                    .show()
            }
            // Cleared in both branches so a later result for 1002 cannot print a stale line.
            pendingPrintLine = null
        }
    }
}
