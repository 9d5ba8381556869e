package com.albelor.isapdriver.activities

import adapters.ListsListAdapter
import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.budiyev.android.codescanner.CodeScanner
import com.example.isapscanner.utils.AppConstants
import com.symbol.emdk.EMDKManager
import com.symbol.emdk.EMDKResults
import com.symbol.emdk.barcode.BarcodeManager
import com.symbol.emdk.barcode.Scanner
import com.symbol.emdk.barcode.ScannerException
import com.symbol.emdk.barcode.StatusData
import databaseHelper.linesManagement.LineEntity
import helper.LineKinds
import kotlinx.coroutines.launch

class LinesListActivity : AppCompatActivity() {

    private lateinit var recyclerLines: RecyclerView

    lateinit var adapterLines: ListsListAdapter

    private lateinit var swipeRefresh: SwipeRefreshLayout

    private lateinit var scannerOverlay: FrameLayout
    private lateinit var codeScanner: CodeScanner

    /**
     * When true, the next scan is taken as a return code for selectedBaseLine, not as a scan
     * quantity.
     */
    private var isAwaitingReturnCodeScan = false
    private var selectedBaseLine: LineEntity? = null

    private var emdkManager: EMDKManager? = null
    private var emdkBarcodeManager: BarcodeManager? = null
    private var emdkScanner: Scanner? = null
    /**
     * Set in onOpened and cleared in onClosed, so it reflects whether the EMDK manager is
     * currently usable.
     */
    var isEmdkInitialized = false

    // EMDK
    override fun onResume() {
        super.onResume()
        // The scanner is touched only once EMDK has opened. Enable errors are logged and the
        // screen carries on without hardware scanning.
        if (isEmdkInitialized) {
            try {
                emdkScanner?.enable()
                AppConstants.logD("EMDK", "Scanner re-enabled in onResume")
            } catch (e: ScannerException) {
                AppConstants.logD("EMDK", "onResume enable error: ${e.message}")
            }
        }
        // onPause released the camera, so the preview restarts only while the overlay is showing.
        if (scannerOverlay.visibility == View.VISIBLE) codeScanner.startPreview()
    }

    override fun onPause() {
        if (isEmdkInitialized) {
            try {
                emdkScanner?.disable()
                AppConstants.logD("EMDK", "Scanner disabled in onPause")
            } catch (e: ScannerException) {
                AppConstants.logD("EMDK", "onPause disable error: ${e.message}")
            }
        }
        codeScanner.releaseResources()
        super.onPause()
    }

    override fun onDestroy() {
        releaseEMDKScanner()
        try { emdkManager?.release() } catch (_: Exception) {}
        emdkManager = null
        super.onDestroy()
    }

    private fun initEMDK() {
        try {
            val result = EMDKManager.getEMDKManager(applicationContext,
                object : EMDKManager.EMDKListener {
                    override fun onOpened(emdkManager: EMDKManager) {
                        this@LinesListActivity.emdkManager = emdkManager
                        isEmdkInitialized = true
                        AppConstants.logD("EMDK", "onOpened — EMDK ready")
                        // getEMDKManager opens asynchronously, so the scanner can only be set up
                        // once onOpened supplies the manager.
                        initEMDKScanner()
                    }
                    override fun onClosed() {
                        AppConstants.logD("EMDK", "onClosed — EMDK manager lost")
                        emdkManager?.release()
                        emdkManager = null
                        isEmdkInitialized = false
                    }
                })
            if (result.statusCode == EMDKResults.STATUS_CODE.SUCCESS) {
                AppConstants.logD("EMDK", "getEMDKManager requested — waiting for onOpened()")
            } else {
                AppConstants.logD("EMDK", "EMDK not available: ${result.statusCode}")
            }
        } catch (t: Throwable) {
            AppConstants.logD("EMDK", "EMDK not supported on this device: ${t.message}")
        }
    }

    private fun initEMDKScanner() {
        try {
            emdkBarcodeManager = emdkManager?.getInstance(EMDKManager.FEATURE_TYPE.BARCODE) as? BarcodeManager
            emdkScanner = emdkBarcodeManager?.getDevice(BarcodeManager.DeviceIdentifier.DEFAULT)

            emdkScanner?.addDataListener { scanDataCollection ->
                scanDataCollection?.scanData?.forEach { data ->
                    val barcode = data.data
                    if (!barcode.isNullOrBlank()) {
                        AppConstants.logD("EMDK_SCAN", "Decoded: $barcode")
                        // The data listener may run off the main thread, but the flag, the
                        // selected line and the adapter are read and changed here only on the UI
                        // thread.
                        runOnUiThread {
                            // The flag is cleared before the scan is handled, so only one scan is
                            // taken as a return code. If no base line is selected, that scan is
                            // dropped.
                            if (isAwaitingReturnCodeScan) {
                                isAwaitingReturnCodeScan = false
                                val line = selectedBaseLine ?: return@runOnUiThread
                                lifecycleScope.launch {
                                    handleReturnCode(this@LinesListActivity, line, barcode)
                                }
                            } else {
                                updateScanQuantity(barcode)
                            }
                        }
                    }
                }
            }

            emdkScanner?.addStatusListener { statusData ->
                AppConstants.logD("EMDK", "Status: ${statusData?.state}")
                // Each read() delivers one scan, so a new read is armed whenever the scanner falls
                // back to IDLE. The isReadPending check keeps a second read from being requested
                // while one is still outstanding.
                if (statusData?.state == StatusData.ScannerStates.IDLE) {
                    try {
                        if (emdkScanner?.isReadPending == false) {
                            emdkScanner?.read()
                        }
                    } catch (e: ScannerException) {
                        AppConstants.logD("EMDK", "read() error: ${e.message}")
                    }
                }
            }

            // Reads start from the physical trigger only.
            emdkScanner?.triggerType = Scanner.TriggerType.HARD
            emdkScanner?.enable()
            AppConstants.logD("EMDK", "Scanner initialised and enabled successfully")

        } catch (e: ScannerException) {
            AppConstants.logD("EMDK", "initEMDKScanner error: ${e.message}")
        }
    }

    private fun releaseEMDKScanner() {
        // Each step has its own try, so a failure in one does not skip the rest, and the fields
        // are cleared either way.
        try { emdkScanner?.release(); AppConstants.logD("EMDK", "Scanner released") } catch (_: Exception) {}
        try { emdkScanner?.disable() } catch (_: Exception) {}
        emdkScanner = null
        emdkBarcodeManager = null
    }

    // ─── UI WIRE-UP ───────────────────────────────────────────────────────

    private fun setupSwipeRefresh() {
        // There is nothing to reload, so the spinner is stopped at once.
        swipeRefresh.setOnRefreshListener { swipeRefresh.isRefreshing = false }
    }

    private fun setupSwipeToReset() {
        // Both swipe directions are handled, and dragging is disabled.
        val callback = object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
            override fun onMove(
                recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder
            ) = false

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                val position = viewHolder.bindingAdapterPosition
                // NO_POSITION means the holder is no longer bound, for example while a change is
                // being laid out, so there is no line to act on.
                if (position == RecyclerView.NO_POSITION) return
                val line = adapterLines.getItem(position)

                // Display-only or locked rows are not changed by a swipe; the row is restored.
                if (LineKinds.isDisplayOnly(line.type) || isLockedWithAlert()) {
                    // ItemTouchHelper leaves a swiped row off screen, so notifying a change
                    // redraws it in place. Every path that keeps the row must do this.
                    adapterLines.notifyItemChanged(position)
                    return
                }

                // Return rows get a delete dialog instead of a quantity reset.
                if (isReturnRow(line)) {
                    AlertDialog.Builder(this@LinesListActivity)
                        .setTitle("Delete Return Code")
                        .setMessage("Delete return code ${line.code ?: line.name}?")
                        .setPositiveButton("Delete") { _, _ ->
                            lifecycleScope.launch { deleteReturnCode(this@LinesListActivity, line) }
                        }
                        .setNegativeButton("Cancel") { _, _ ->
                            adapterLines.notifyItemChanged(position)
                        }
                        .setOnCancelListener {
                            adapterLines.notifyItemChanged(position)
                        }
                        .show()
                    return
                }

                AlertDialog.Builder(this@LinesListActivity)
                    .setTitle("Reset line")
                    .setMessage("Reset scanned quantity for ${line.name ?: line.code}?")
                    .setPositiveButton("Reset") { _, _ ->
                        lifecycleScope.launch { resetLine(this@LinesListActivity, line) }
                    }
                    .setNegativeButton("Cancel") { _, _ ->
                        // Restore the swiped row.
                        adapterLines.notifyItemChanged(position)
                    }
                    .setOnCancelListener {
                        // Handle outside taps, BACK, or another system dismissal path.
                        adapterLines.notifyItemChanged(position)
                    }
                    .show()
            }
        }
        ItemTouchHelper(callback).attachToRecyclerView(recyclerLines)
    }

    // ─── KEYBOARD HELPERS ─────────────────────────────────────────────────

    private fun hideKeyboard(view: View) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    // ─── MANUAL CODE ENTRY ────────────────────────────────────────────────

    fun showManualCodeDialog() {
        val input = EditText(this).apply {
            hint = "Enter code"
            inputType = android.text.InputType.TYPE_CLASS_TEXT or
                    android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            setSingleLine()
            imeOptions = EditorInfo.IME_ACTION_DONE
        }
        val container = FrameLayout(this).apply {
            // This converts 20dp to pixels, with +0.5 rounding to the nearest pixel. At density
            // 2.75, 20 * 2.75 + 0.5 = 55.5, which truncates to 55px.
            val padding = (20 * resources.displayMetrics.density + 0.5f).toInt()
            setPadding(padding, 0, padding, 0)
            addView(input)
        }

        lateinit var dialog: AlertDialog
        dialog = AlertDialog.Builder(this)
            .setTitle("Enter Code")
            .setView(container)
            .setPositiveButton("OK") { _, _ ->
                hideKeyboard(input)
                submitManualCode(input)
            }
            .setNegativeButton("Cancel", null)
            .create()

        input.setOnEditorActionListener { _, actionId, event ->
            val isEnterKeyDown = event != null &&
                    event.keyCode == KeyEvent.KEYCODE_ENTER &&
                    event.action == KeyEvent.ACTION_DOWN
            if (actionId == EditorInfo.IME_ACTION_DONE || isEnterKeyDown) {
                hideKeyboard(input)
                submitManualCode(input)
                // Submitting from the keyboard bypasses the OK button, so the dialog has to be
                // closed here.
                dialog.dismiss()
                true
            } else false
        }

        dialog.show()
        input.requestFocus()
    }

    private fun submitManualCode(input: EditText) {
        val enteredCode = input.text.toString().trim()
        // A blank or whitespace-only entry shows a toast and changes nothing, even though the
        // dialog has already closed.
        if (enteredCode.isBlank()) {
            AppConstants.toastMessage(this, "Please enter a code")
            return
        }
        updateScanQuantity(enteredCode, isManualEntry = true)
    }

}
