/*
 * Shows the lines of the task held in the companion objTask and counts scans against them from
 * three inputs: a camera overlay, a hardware scanner opened through the EMDK library, and typed
 * codes. Ordinary scans go through updateScanQuantity. While isAwaitingReturnCodeScan is set, the
 * next code instead goes down the return-code path, which creates or bumps a row whose line number
 * is the negated line of the selected base line. Settings read per task type decide between manual
 * +1 scans, manual code entry, return-code scanning or mask generation, a manual-entry reason
 * prompt and a box-condition question. Most writes go through db.lineDao() and are followed by
 * loadLines, which re-reads the rows. A line label can be printed over Bluetooth using ZPL from a
 * stored template or a built-in layout.
 */
package com.albelor.isapdriver.activities

import adapters.LinesListAdapter
import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.albelor.isapdriver.R
import com.budiyev.android.codescanner.AutoFocusMode
import com.budiyev.android.codescanner.CodeScanner
import com.budiyev.android.codescanner.CodeScannerView
import com.budiyev.android.codescanner.ScanMode
import com.example.isapscanner.utils.AppConstants
import com.example.isapscanner.utils.AppPreference
import com.google.zxing.BarcodeFormat
import com.symbol.emdk.EMDKManager
import com.symbol.emdk.EMDKResults
import com.symbol.emdk.barcode.BarcodeManager
import com.symbol.emdk.barcode.Scanner
import com.symbol.emdk.barcode.ScannerException
import com.symbol.emdk.barcode.StatusData
import databaseHelper.AppDatabase
import databaseHelper.linesManagement.LineEntity
import databaseHelper.tasksManagement.TaskEntity
import databaseHelper.userManagement.UserRepository
import helper.LabelZpl
import helper.LineKinds
import helper.LineScan
import helper.ReturnLabel
import helper.ScanCodes
import helper.ScanSounds
import helper.SessionState
import helper.TaskDisplay
import helper.TaskStatusView
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class LinesListActivity : AppCompatActivity() {

    /**
     * Unfiltered rows of the task from the last loadLines run. filterLines narrows a copy of it
     * for display, and isReturnRow searches it, so typing in the search box never changes it.
     */
    var arrLinesList = listOf<LineEntity>()

    lateinit var relativeProgress: RelativeLayout
    var isSearchVisible: Boolean = false
    lateinit var adapterLines: LinesListAdapter
    lateinit var db: AppDatabase

    /**
     * Row picked in the adapter and used as the base for manual scans and return codes. It is
     * written only through setSelectedBaseLine, so the manual-scan button label always follows it.
     */
    private var selectedBaseLine: LineEntity? = null

    private lateinit var btnManualCode: TextView
    private lateinit var btnManualScanCode: TextView
    private lateinit var edtSearch: EditText
    private lateinit var imageScanner: ImageView
    private lateinit var imageSearch: ImageView
    private lateinit var imageSyncTask: ImageView
    private lateinit var linBack: LinearLayout
    private lateinit var linBottomButtons: LinearLayout
    private lateinit var recyclerLines: RecyclerView
    private lateinit var relativeErrorLayout: RelativeLayout
    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var tvAddress: TextView
    private lateinit var tvDeliveryMessage: TextView
    private lateinit var tvDocNum: TextView
    private lateinit var tvDueDate: TextView
    private lateinit var tvName: TextView
    private lateinit var tvPhoneNumber: TextView
    private lateinit var tvRoute: TextView
    private lateinit var tvRouteStop: TextView
    private lateinit var tvTaskId: TextView
    private lateinit var tvTimeSlot: TextView
    private lateinit var txtHeaderTitle: TextView
    private lateinit var txtNext: TextView
    private lateinit var txtTaskMessage: TextView

    private lateinit var scannerOverlay: FrameLayout
    private lateinit var scannerView: CodeScannerView
    private var emdkScanner: Scanner? = null
    private var emdkManager: EMDKManager? = null
    private var emdkBarcodeManager: BarcodeManager? = null
    private lateinit var codeScanner: CodeScanner
    /**
     * Set in onOpened and cleared in onClosed; onResume and onPause touch the hardware scanner
     * only while it is true.
     */
    var isEmdkInitialized = false
    /**
     * Becomes true when the user answers that a box is not in good condition and is not reset
     * afterwards. openCloseScreen hands it on to TasksCloseActivity.
     */
    private var isPictureForced = false
    /**
     * Line waiting for Bluetooth permission; onRequestPermissionsResult resumes printing with it.
     */
    private var pendingPrintLine: LineEntity? = null
    /**
     * Set by runReturnCodeFlow just before the camera opens. The next decoded code from either
     * scanner clears it and goes to the return-code path instead of being counted.
     */
    private var isAwaitingReturnCodeScan = false

    /**
     * onCreate overwrites this with the button's layout text, so the literal only applies before
     * the views are bound.
     */
    private var defaultManualScanLabel: String = "Manual code entry"

    /**
     * Registered as a property initializer because result launchers must be registered before the
     * activity reaches STARTED. If permission is denied, the overlay stays hidden and no preview
     * starts.
     */
    // Shows the camera scanner once the permission is granted
    private val cameraPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                scannerOverlay.visibility = View.VISIBLE
                codeScanner.startPreview()
            } else {
                AppConstants.toastMessage(this, "Camera permission is required to scan barcodes")
            }
        }

    /**
     * Clearing the adapter's highlight is needed only when the selection is dropped from code. The
     * isInitialized guard covers calls made before onCreate creates the adapter.
     */
    fun setSelectedBaseLine(value: LineEntity?) {
        selectedBaseLine = value
        refreshManualScanLabel()

        if (value == null && ::adapterLines.isInitialized) {
            adapterLines.clearSelection()
        }
    }

    /**
     * Order matters: the task is restored before any view is bound, and the database is assigned
     * before initEMDK, setRouteData and loadLines, which all read it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ScanSounds.init(this)
        // The result replaces the static objTask. A null result ends the activity before any
        // lateinit view is set.
        objTask = SessionState.taskOrRestore(this, objTask)
        if (objTask == null) {
            AppConstants.toastMessage(this, "This task could not be reloaded. Please open it again.")
            finish()
            return
        }

        setContentView(R.layout.activity_linelist)
        AppConstants.setStatusBar(this)

        tvDeliveryMessage = findViewById(R.id.tvDeliveryMessage)
        tvRoute = findViewById(R.id.tvRoute)
        tvTaskId = findViewById(R.id.tvTaskId)
        tvRouteStop = findViewById(R.id.tvRouteStop)
        tvDocNum = findViewById(R.id.tvDocNum)
        tvName = findViewById(R.id.tvName)
        tvPhoneNumber = findViewById(R.id.tvPhoneNumber)
        tvTimeSlot = findViewById(R.id.tvTimeSlot)
        tvDueDate = findViewById(R.id.tvDueDate)
        tvAddress = findViewById(R.id.tvAddress)
        swipeRefresh = findViewById(R.id.containerSwipeRefreshLayout)
        recyclerLines = findViewById(R.id.recyclerLines)

        linBack = findViewById(R.id.linBack)
        txtHeaderTitle = findViewById(R.id.txtHeaderTitle)
        // The header title depends only on the task type, through LineKinds.
        txtHeaderTitle.text = LineKinds.itemsTitle(objTask?.type)
        txtNext = findViewById<TextView>(R.id.txtNext)
        imageSearch = findViewById(R.id.imageSearch)
        imageScanner = findViewById(R.id.imageScanner)
        imageSyncTask = findViewById(R.id.imageSyncTask)

        edtSearch = findViewById(R.id.edtSearch)
        relativeProgress = findViewById(R.id.relativeProgress)
        relativeErrorLayout = findViewById(R.id.relativeErrorLayout)
        txtTaskMessage = findViewById(R.id.txtTaskMessage)
        btnManualCode = findViewById(R.id.btnManualCode)
        btnManualScanCode = findViewById(R.id.btnManualScanCode)
        // The layout text becomes the label that refreshManualScanLabel restores when no line is
        // selected.
        defaultManualScanLabel = btnManualScanCode.text.toString()
        linBottomButtons = findViewById(R.id.linBottomButtons)
        // Keep the bottom buttons above the navigation bar
        ViewCompat.setOnApplyWindowInsetsListener(linBottomButtons) { view, insets ->
            val navBarBottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            view.setPadding(0, 0, 0, navBarBottom)
            insets
        }

        btnManualCode.setOnClickListener { onCodeButtonClicked() }
        btnManualScanCode.setOnClickListener { onManualScanCodeButtonClicked() }

        scannerView = findViewById(R.id.scannerView)
        scannerOverlay = findViewById(R.id.scannerOverlay)
        val btnCloseScanner: TextView = findViewById(R.id.btnCloseScanner)

        // Decoding is limited to these formats. In ScanMode.SINGLE the library stops decoding
        // after one result, so every scan needs a new preview.
        codeScanner = CodeScanner(this, scannerView).apply {
            setFormats(
                listOf(
                    BarcodeFormat.EAN_13,
                    BarcodeFormat.EAN_8,
                    BarcodeFormat.UPC_A,
                    BarcodeFormat.UPC_E,
                    BarcodeFormat.CODE_128,
                    BarcodeFormat.CODE_39,
                    BarcodeFormat.CODE_93,
                    BarcodeFormat.CODABAR,
                    BarcodeFormat.ITF,
                    BarcodeFormat.QR_CODE
                )
            )
            autoFocusMode = AutoFocusMode.SAFE
            scanMode = ScanMode.SINGLE
            isAutoFocusEnabled = true
            isFlashEnabled = false
        }

        // The library calls this off the main thread, so all view and dialog work is posted with
        // runOnUiThread. The overlay is closed before the code is handled.
        codeScanner.setDecodeCallback {
            runOnUiThread {
                stopScanner()
                val scannedCode = it.text
                AppConstants.logD("SCANNED_CODE", scannedCode)
                // Only a blank result is rejected here; any other text goes on to the lookups.
                if (scannedCode.isBlank()) {
                    ScanSounds.fail()
                    AppConstants.toastMessage(this@LinesListActivity, "Invalid barcode (Only numbers allowed)")
                } else {
                    // The flag is cleared before the return action starts, so the following decode
                    // is counted normally. With no selected base line, the code is dropped.
                    if (isAwaitingReturnCodeScan) {
                        isAwaitingReturnCodeScan = false
                        selectedBaseLine?.let { baseLine ->
                            lifecycleScope.launch {
                                runReturnCodeAction(
                                    baseLine,
                                    scannedCode
                                )
                            }
                        }
                    } else {
                        // checkAutoScan runs in its own coroutine, separate from the one that
                        // updateScanQuantity launches.
                        updateScanQuantity(scannedCode)
                        lifecycleScope.launch {
                            checkAutoScan()
                        }
                    }
                }
            }
        }

        codeScanner.setErrorCallback {
            runOnUiThread {
                AppConstants.toastMessage(this@LinesListActivity, "Camera error: ${it.message}")
            }
        }

        btnCloseScanner.setOnClickListener { stopScanner() }

        // The first callback drives the selection through setSelectedBaseLine and the last opens
        // the line actions chooser. The adapter also receives the task's document number.
        adapterLines = LinesListAdapter(
            emptyList(),
            { line -> setSelectedBaseLine(line) },
            {},
            { line -> showLineActionsChooser(line) }
        )
        adapterLines.docnum = objTask?.docnum
        recyclerLines.layoutManager = LinearLayoutManager(this)
        recyclerLines.adapter = adapterLines
        setupSwipeToReset()

        // Toggles between search mode and normal mode. Search mode hides the back button. Closing
        // search empties the text, and the TextWatcher then shows the full list again.
        imageSearch.setOnClickListener {
            if (isSearchVisible) {
                linBack.visibility = View.VISIBLE
                isSearchVisible = false
                imageSearch.setBackgroundResource(R.drawable.ic_search)
                edtSearch.visibility = View.GONE
                edtSearch.setText("")
                AppConstants.hideKeyboard(this@LinesListActivity, edtSearch)
            } else {
                linBack.visibility = View.GONE
                isSearchVisible = true
                imageSearch.setBackgroundResource(R.drawable.ic_close)
                edtSearch.visibility = View.VISIBLE
                edtSearch.requestFocus()
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(edtSearch, InputMethodManager.SHOW_IMPLICIT)
            }
        }

        // A locked task stops the camera before it opens.
        imageScanner.setOnClickListener {
            if (isLockedWithAlert()) return@setOnClickListener
            startScanner()
        }

        // Returns false in every case, so the keyboard's default action still runs after the
        // keyboard is hidden.
        edtSearch.setOnEditorActionListener { _, actionId, event ->
            if ((event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) ||
                actionId == EditorInfo.IME_ACTION_GO
            ) {
                AppConstants.hideKeyboard(this@LinesListActivity, edtSearch)
            }
            false
        }

        edtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every keystroke filters the list again.
                filterLines(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        txtNext.setOnClickListener {
            lifecycleScope.launch {
                checkLinesBeforeClose()
            }
        }

        // While the camera overlay is open, back closes it instead of leaving the activity.
        linBack.setOnClickListener {
            if (scannerOverlay.visibility == View.VISIBLE) {
                stopScanner()
            } else {
                onBackPressedDispatcher.onBackPressed()
            }
        }

        imageSyncTask.setOnClickListener { }

        db = AppDatabase.getDatabase(this)

        initEMDK()
        setRouteData()
        setupSwipeRefresh()
        loadLines()
    }

    // EMDK
    override fun onResume() {
        super.onResume()
        if (isEmdkInitialized) {
            try {
                emdkScanner?.enable()
                AppConstants.logD("EMDK", "Scanner re-enabled in onResume")
            } catch (e: ScannerException) {
                AppConstants.logD("EMDK", "onResume enable error: ${e.message}")
            }
        }
        if (scannerOverlay.visibility == View.VISIBLE) codeScanner.startPreview()
    }

    /**
     * Both scanners are let go before super.onPause, so a paused activity does not hold the camera
     * or the hardware trigger.
     */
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

    /**
     * The scanner is released before the manager that created it, and the manager reference is
     * cleared.
     */
    override fun onDestroy() {
        releaseEMDKScanner()
        try { emdkManager?.release() } catch (_: Exception) {}
        emdkManager = null
        super.onDestroy()
    }

    /**
     * Opening EMDK is asynchronous: a SUCCESS status only means the request was accepted, and the
     * scanner is set up later in onOpened. Throwable is caught, so errors as well as exceptions
     * are logged and the activity keeps working with the camera and typed input only.
     */
    private fun initEMDK() {
        try {
            val result = EMDKManager.getEMDKManager(applicationContext,
                object : EMDKManager.EMDKListener {
                    override fun onOpened(emdkManager: EMDKManager) {
                        this@LinesListActivity.emdkManager = emdkManager
                        isEmdkInitialized = true
                        AppConstants.logD("EMDK", "onOpened — EMDK ready")
                        initEMDKScanner()
                    }
                    // Only the manager is dropped here; the scanner fields keep their values until
                    // releaseEMDKScanner.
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

    /**
     * Adds a data listener and a status listener, sets the physical trigger as the read source,
     * and enables the scanner. A ScannerException at any step is logged and leaves camera and
     * typed input working.
     */
    private fun initEMDKScanner() {
        try {
            emdkBarcodeManager = emdkManager?.getInstance(EMDKManager.FEATURE_TYPE.BARCODE) as? BarcodeManager
            emdkScanner = emdkBarcodeManager?.getDevice(BarcodeManager.DeviceIdentifier.DEFAULT)

            // EMDK delivers data on its own thread, so handling is posted to the UI thread. Every
            // non-blank entry in a collection is handled in turn. Unlike the camera path, no
            // checkAutoScan call follows a counted code here.
            emdkScanner?.addDataListener { scanDataCollection ->
                scanDataCollection?.scanData?.forEach { data ->
                    val barcode = data.data
                    if (!barcode.isNullOrBlank()) {
                        AppConstants.logD("EMDK_SCAN", "Decoded: $barcode")
                        runOnUiThread {
                            if (isAwaitingReturnCodeScan) {
                                isAwaitingReturnCodeScan = false
                                // The flag is already cleared, so with no selected line the code
                                // is dropped and the next scan is counted normally.
                                val line = selectedBaseLine ?: return@runOnUiThread
                                lifecycleScope.launch {
                                    EmdkReturnCodeScan(this@LinesListActivity, line, barcode)()
                                }
                            } else {
                                updateScanQuantity(barcode)
                            }
                        }
                    }
                }
            }

            // A read handles one scan, so each time the scanner reports IDLE a new read is issued
            // unless one is still pending. This keeps the trigger working across scans.
            emdkScanner?.addStatusListener { statusData ->
                AppConstants.logD("EMDK", "Status: ${statusData?.state}")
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

            emdkScanner?.triggerType = Scanner.TriggerType.HARD
            emdkScanner?.enable()
            AppConstants.logD("EMDK", "Scanner initialised and enabled successfully")

        } catch (e: ScannerException) {
            AppConstants.logD("EMDK", "initEMDKScanner error: ${e.message}")
        }
    }

    /**
     * Each step swallows its own failure so the other still runs. The fields are cleared so later
     * null-safe calls do nothing.
     */
    private fun releaseEMDKScanner() {
        try { emdkScanner?.release(); AppConstants.logD("EMDK", "Scanner released") } catch (_: Exception) {}
        try { emdkScanner?.disable() } catch (_: Exception) {}
        emdkScanner = null
        emdkBarcodeManager = null
    }

    // ─── UI WIRE-UP ───────────────────────────────────────────────────────

    private fun setupSwipeRefresh() {
        swipeRefresh.setOnRefreshListener { swipeRefresh.isRefreshing = false }
    }

    /**
     * Rows can be swiped either way and never dragged. A swiped row stays moved off screen until
     * notifyItemChanged binds it again, so every path that keeps the row restores it that way.
     */
    private fun setupSwipeToReset() {
        val callback = object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
            override fun onMove(
                recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder
            ) = false

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                val position = viewHolder.bindingAdapterPosition
                // The position is NO_POSITION when the row left the adapter before the swipe
                // finished.
                if (position == RecyclerView.NO_POSITION) return
                val line = adapterLines.getItem(position)

                // Display-only or locked rows are not changed by a swipe; the row is restored.
                if (LineKinds.isDisplayOnly(line.type) || isLockedWithAlert()) {
                    adapterLines.notifyItemChanged(position)
                    return
                }

                // Return rows offer deletion, while other rows offer a reset of their scanned
                // quantity; both actions run in a coroutine.
                if (isReturnRow(line)) {
                    AlertDialog.Builder(this@LinesListActivity)
                        .setTitle("Delete Return Code")
                        .setMessage("Delete return code ${line.code ?: line.name}?")
                        .setPositiveButton("Delete") { _, _ ->
                            lifecycleScope.launch { deleteSwipedReturnLine(line) }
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
                        lifecycleScope.launch { resetSwipedLine(line) }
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
        // Attaching the helper activates the swipe callback on the list.
        ItemTouchHelper(callback).attachToRecyclerView(recyclerLines)
    }

    // ─── KEYBOARD HELPERS ─────────────────────────────────────────────────

    private fun hideKeyboard(view: View) {
        // Hides the keyboard for the window that holds the given view.
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    // ─── MANUAL CODE ENTRY ────────────────────────────────────────────────

    fun showManualCodeDialog() {
        val input = EditText(this).apply {
            hint = "Enter code"
            inputType = InputType.TYPE_CLASS_TEXT or
                    InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            setSingleLine()
            imeOptions = EditorInfo.IME_ACTION_DONE
        }
        val container = FrameLayout(this).apply {
            // 20 dp converted to pixels and rounded; at a density of 2.0 that gives (40 + 0.5) =
            // 40.5, which becomes 40 px.
            val padding = (20 * resources.displayMetrics.density + 0.5f).toInt()
            setPadding(padding, 0, padding, 0)
            addView(input)
        }

        // Declared before the builder so the editor listener set after create can dismiss the
        // dialog. The OK button dismisses it on its own.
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

        // Only the key-down event of Enter counts, so one key press does not submit twice through
        // its down and up events.
        input.setOnEditorActionListener { _, actionId, event ->
            val isEnterKeyDown = event != null &&
                    event.keyCode == KeyEvent.KEYCODE_ENTER &&
                    event.action == KeyEvent.ACTION_DOWN
            if (actionId == EditorInfo.IME_ACTION_DONE || isEnterKeyDown) {
                hideKeyboard(input)
                submitManualCode(input)
                dialog.dismiss()
                true
            } else false
        }

        dialog.show()
        input.requestFocus()
    }

    private fun submitManualCode(input: EditText) {
        // Spaces around the code are removed; a blank entry only shows a toast, because the dialog
        // has already closed.
        val enteredCode = input.text.toString().trim()
        if (enteredCode.isBlank()) {
            AppConstants.toastMessage(this, "Please enter a code")
            return
        }
        updateScanQuantity(enteredCode, isManualEntry = true)
    }

    /**
     * Returns early when called before onCreate has bound the button and the database. The label
     * is chosen in order: default with no selection, "+ 1" when kManualScan<type> is "1", "+ ?"
     * when kManualEnter<type> is "1", otherwise default. For type "D" the first key read is
     * kManualScanD.
     */
    private fun refreshManualScanLabel() {
        if (!this::btnManualScanCode.isInitialized || !this::db.isInitialized) return

        // Read once before the coroutine, so a later change of selection does not alter this run.
        val base = selectedBaseLine

        lifecycleScope.launch {
            val taskType = objTask?.type ?: ""

            if (base == null) {
                btnManualScanCode.text = defaultManualScanLabel
                return@launch
            }

            val settingDao = db.settingDao()
            val manualScanValue = settingDao.getValue("kManualScan$taskType")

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
        // Only the exact value "1" locks the task; null or any other value leaves it open.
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
    fun updateScanQuantity(scannedCode: String, isManualEntry: Boolean = false) {
        // The lock check runs before the coroutine, so a locked task shows its alert at once and
        // no database work starts.
        if (isLockedWithAlert()) return

        lifecycleScope.launch {
            runScanQuantityUpdate(
                scannedCode = scannedCode,
                isManualEntry = isManualEntry
            )
        }
    }

    /**
     * ScanCodes gives the forms of the scanned code to try, in order. The first form with any
     * matching row wins and later forms are not queried. The result is empty when none match.
     */
    suspend fun findLinesForScan(scanned: String): List<LineEntity> {
        val taskId = objTask?.id
        val candidates = ScanCodes.candidates(scanned)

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
        // LineScan picks which of the matches takes the count. A null pick means none can take it,
        // which is shown as an overscan.
        val target = LineScan.lineToCount(matches)

        if (target == null) {
            showOverscanBlockedDialog()
            return false
        }

        return applyScanToLine(
            objLine = target,
            isManualEntry = isManualEntry
        )
    }

    /**
     * Adds one to the line's scanned count unless that would pass its quantity. Non-numeric values
     * count as 0: scanned "2" with quantity "3" becomes 3, scanned "3" is blocked, and a line with
     * no numeric quantity blocks every scan. The list is not reloaded here, so callers call
     * loadLines.
     */
    private suspend fun applyScanToLine(
        objLine: LineEntity,
        isManualEntry: Boolean
    ): Boolean {
        val currentScanned = objLine.scanned?.toIntOrNull() ?: 0
        val maxQty = objLine.quantity?.toIntOrNull() ?: 0
        val newQty = currentScanned + 1

        if (newQty > maxQty) {
            showOverscanBlockedDialog()
            return false
        }

        // The scan type "scanner" is stored for manual entries as well.
        db.lineDao().updateScannedQty(objLine.id.toString(), newQty.toString(), "scanner")
        adapterLines.lastScannedLineId = objLine.id
        ScanSounds.ok()

        if (isManualEntry) {
            // The reason prompt suspends until a button is pressed, so the box question below only
            // appears after a reason is chosen.
            maybePromptManualScanReason(objLine)
        }

        maybeAskBoxConfirmationQuestion(objTask?.type)
        return true
    }

    fun showCodeNotRecognisedDialog(scan: String) {
        // The fail sound plays before the dialog opens.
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

    /**
     * Asks the user why the code was entered manually, when the setting is enabled
     * and the line has no reason yet, and stores the chosen reason code.
     */
    private suspend fun maybePromptManualScanReason(objLine: LineEntity) {
        // 1. Check setting [kManualScanReason] != null && != 0
        val isManualScanReasonEnabled = db.settingDao().getValue("kManualScanReason")

        // A missing, blank or "0" setting turns the prompt off; any other value turns it on.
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
               setPadding(padding, padding, padding, padding)
                addView(dialogLabel)
                addView(firstReason, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
                addView(secondReason, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
            }

            // The dialog cannot be cancelled, so only the two buttons resume the coroutine, each
            // with its stored code "1" or "2".
            val dialog = AlertDialog.Builder(this)
                .setTitle("Manual entry")
                .setView(layout)
                .setCancelable(false)
                .create()

            firstReason.setOnClickListener {
                // The continuation is resumed before the dismiss; the database write after the
                // suspension then runs in the caller's coroutine.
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

        // The key is kScanPictureQuestion followed by the task type, and only "1" turns the
        // question on.
        val pictureForced = db.settingDao().getValue("kScanPictureQuestion$taskType")

        if (pictureForced != "1") {
            return
        }

        // Ask the user about the box condition
        val isBoxGoodCondition = suspendCancellableCoroutine<Boolean> { continuation ->

            val builder: AlertDialog.Builder = AlertDialog.Builder(this)
            // The two listener objects hold the continuation and are what resume it. The dialog
            // cannot be cancelled, so the coroutine waits for one of them.
            builder.setTitle("Is the box in good condition ?")
                .setCancelable(false)
                .setNegativeButton("No", BoxConfirmNoListener(continuation))
                .setPositiveButton("Yes", BoxConfirmYesListener(continuation))

            builder.show()
        }

        if (!isBoxGoodCondition) {
            // Once set, the flag stays true for the rest of this activity's life and is passed on
            // when the close screen opens.
            isPictureForced = true
            AlertDialog.Builder(this@LinesListActivity)
                .setTitle("Please take a picture !")
                .setPositiveButton("Ok", null)
                .show()
        }
    }

    /**
     * Open the close activity
     */
    fun openCloseScreen(@Suppress("SameParameterValue") forcedStatus: String?) {
        objTask.let {
            // State reaches the close screen through TasksCloseActivity's static fields, which are
            // set before startActivity.
            TasksCloseActivity.objTask = objTask
            TasksCloseActivity.isPictureForced = isPictureForced
            TasksCloseActivity.forcedStatus = forcedStatus
            val intent = Intent(this, TasksCloseActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Fills the header from objTask and reloads the rows. The status line needs a database lookup
     * for the reason text, so it is set in a coroutine after the plain fields.
     */
    fun setRouteData() {
        // Status line with the display text of the task's reason.
        lifecycleScope.launch {
            TaskStatusView.showStatusLine(
                tvDeliveryMessage,
                objTask?.status,
                AppConstants.reasonDisplayText(db, objTask?.reason)
            )
        }
        // toString() on a null value gives the text "null", so route, id, sequence and person show
        // that when missing. Phone, due date, time slot and address fall back to "-" instead.
        tvRoute.setText(objTask?.route.toString())
        tvTaskId.setText(objTask?.id.toString())
        tvRouteStop.setText("#" + objTask?.sequence.toString())
        // docnum and subject are joined with two spaces; a null part appears as "null".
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
        val ts = objTask?.timeslot?.trim().orEmpty()
        tvTimeSlot.text = ts.ifEmpty { "-" }
        tvAddress.text = TaskDisplay.address(
            objTask?.address1,
            objTask?.address2,
            objTask?.city,
            objTask?.zipcode?.replace("+", " "),
            true
        ).ifEmpty { "-" }

        loadLines()
    }

    /** Stores the task's count of return-code lines again, leaving its unsent flag as it is. */
    suspend fun refreshExtraLines(taskId: String?) {
        // A null task id does nothing; the count is stored as text.
        val id = taskId ?: return
        db.taskDao().updateExtraLinesAfterChange(id, db.lineDao().countExtraLines(id).toString())
    }

    fun loadLines() {
        lifecycleScope.launch {
            // Replaces the list that filterLines and isReturnRow read. Until this coroutine
            // finishes, those functions see the previous list, which starts empty.
            arrLinesList = db.lineDao().getLinesByTask(objTask?.id)
            // On an empty result the adapter is not updated, so it keeps its previous rows behind
            // the hidden list.
            if (arrLinesList.isNotEmpty()) {
                recyclerLines.visibility = View.VISIBLE
                relativeErrorLayout.visibility = View.GONE
                adapterLines.updateList(arrLinesList)
            } else {
                recyclerLines.visibility = View.GONE
                relativeErrorLayout.visibility = View.VISIBLE
            }
        }
    }

    private fun filterLines(query: String) {
        // A blank query restores the full list. Otherwise rows match on a case-insensitive
        // substring of code, name or quantity: query "12" keeps code "a123" and quantity "12".
        if (query.isBlank()) {
            adapterLines.updateList(arrLinesList)
            return
        }

        val filtered = arrLinesList.filter { t ->
            t.code?.contains(query, ignoreCase = true) == true ||
                    t.name?.contains(query, ignoreCase = true) == true ||
                    t.quantity?.contains(query, ignoreCase = true) == true
        }
        adapterLines.updateList(filtered)
    }

    fun startScanner() {
        // With permission the overlay opens at once. Without it, cameraPermissionLauncher asks and
        // opens the overlay only if permission is granted.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            scannerOverlay.visibility = View.VISIBLE
            codeScanner.startPreview()
        } else {
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    private fun stopScanner() {
        // Hides the overlay and stops the camera preview without releasing the camera; onPause
        // does the release.
        scannerOverlay.visibility = View.GONE
        codeScanner.stopPreview()
    }

    private fun showLineActionsChooser(line: LineEntity) {
        // The chooser may suspend for database reads or dialogs, so it runs in a coroutine.
        lifecycleScope.launch {
            lineActionsChooser(line)
        }
    }

    /** A row is a return row when its line number is negative, or when it has no type and
     *  another row with the same line number has one. Rows without a numeric line are not. */
    fun isReturnRow(line: LineEntity): Boolean {
        val n = line.line?.toIntOrNull() ?: return false
        if (n < 0) return true
        // A typed row is never the return counterpart of a duplicated line number.
        if (!line.type.isNullOrBlank()) return false
        // Example: line "-5" is a return row, and an untyped row "5" is one when a typed row "5"
        // exists with another id.
        return arrLinesList.any { it.id != line.id && it.line == line.line && !it.type.isNullOrBlank() }
    }

    private fun showSelectOriginalLineDialog() {
        ScanSounds.fail()
        AlertDialog.Builder(this)
            .setTitle("Error")
            .setMessage("Please select the original line first!")
            .setPositiveButton("Ok",null)
            .show()
    }

    suspend fun isReturnCodeHiddenForCurrentTask(): Boolean {
        // A null task type reads the key with no suffix; only "1" hides return codes.
        val t = objTask?.type ?: ""
        return db.settingDao().getValue("kReturnCodeHidden$t") == "1"
    }

    // Flips the sign of a numeric line number and marks the line as changed.
    suspend fun toggleLineNumber(line: LineEntity) {
        val key = line.line ?: return
        val num = key.toIntOrNull() ?: return
        val newKey = (-num).toString()

        // Line "7" becomes "-7" and "-7" becomes "7". A missing or non-numeric line number leaves
        // the row untouched. The copy is marked dirty before it is saved.
        db.lineDao().updateLine(line.copy(line = newKey, dirty = true))
        loadLines()
    }

    private fun onCodeButtonClicked() {
        if (isLockedWithAlert()) return
        // The selection is read before the coroutine starts, so a change of selection during the
        // click does not affect it.
        val selectedLine = selectedBaseLine
        lifecycleScope.launch {
            handleCodeButtonClick(selectedLine)
        }
    }

    suspend fun isCollectionLabelByHand(): Boolean {
        // Only task type "C" with kCollectionCodeManualGenerate set to "1" qualifies.
        return objTask?.type == "C" &&
            db.settingDao().getValue("kCollectionCodeManualGenerate") == "1"
    }

    /**
     * Returns a title and an optional message asking the user to pick a line, or null when no
     * return-code mode is on. The first match wins: scanning, then hand-made collection codes,
     * then generation.
     */
    suspend fun lineSelectionPrompt(): Pair<String, String?>? {
        return when {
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
        // Scanning takes precedence over generation when both settings are "1". When neither is
        // set, fallbackToManualEntry decides between the manual code dialog and a toast.
        when {
            db.settingDao().getValue("kReturnCodeScan") == "1" -> {
                isAwaitingReturnCodeScan = true
                startScanner()
            }

            db.settingDao().getValue("kReturnCodeGenerate") == "1" ->
                generateAndApplyReturnCode(baseLine)

            fallbackToManualEntry -> showManualCodeDialog()
            else -> AppConstants.toastMessage(this, "Return code generation is not enabled")
        }
    }

    /**
     * Needs a selected line. With kManualScan<type> the line gains one without the reason prompt,
     * then the list reloads and the selection clears. With kManualEnter<type> a dialog asks for
     * the label code, and the selection stays until that dialog resolves.
     */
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
                    // The rows are read fresh from the database so ReturnLabel sees the current
                    // state rather than the on-screen list.
                    val allLines = db.lineDao().getLinesByTask(objTask?.id)
                    val code = ReturnLabel.codeFor(selectedLine, allLines)
                    showManualEnterCodeDialog(selectedLine, code)
                    return@launch
                }
                else -> {
                    AppConstants.toastMessage(this@LinesListActivity, "Manual scan is not enabled for this task")
                    return@launch
                }
            }
            loadLines()
            setSelectedBaseLine(null)
        }
    }

    private fun showManualEnterCodeDialog(
        selectedLine: LineEntity,
        labelCode: String? = selectedLine.code
    ) {
        // For type "R" the label shown is the task's document number; otherwise it is the code
        // passed in.
        val rmaCode = if (objTask?.type == "R") objTask?.docnum else labelCode
        val input = EditText(this).apply {
            hint = "Enter code"
            inputType = InputType.TYPE_CLASS_TEXT or
                    InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            setSingleLine()
            imeOptions = EditorInfo.IME_ACTION_DONE
        }

        val container = FrameLayout(this).apply {
            val padding = (20 * resources.displayMetrics.density + 0.5f).toInt()
            setPadding(padding, 0, padding, 0)
            addView(input)
        }

        val builder = AlertDialog.Builder(this)

        // Type "R" gets a title plus a message; every other type puts the label into the title.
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
        // Enter counts only on its key-down event, like the code dialog above, so a press submits
        // once.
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
        // Uppercased with Locale.ROOT, so the result does not depend on the device language.
        val typedCode = input.text.toString().trim().uppercase(Locale.ROOT)
        if (typedCode.isBlank()) {
            AppConstants.toastMessage(this, "Please enter a code")
            return
        }
        lifecycleScope.launch {
            resolveManualEnterCode(typedCode)
        }
    }

    /**
     * Looks the code up once, exactly as typed, with none of the forms findLinesForScan tries. The
     * selection is cleared before the result is handled. A match is counted as a manual entry, so
     * the reason prompt can follow.
     */
    private suspend fun resolveManualEnterCode(code: String) {
        val taskId = objTask?.id
        val matches = db.lineDao().getLinesByCodeOrBarcode(taskId, code)

        setSelectedBaseLine(null) // setting base line null after getting result

        if (matches.isEmpty()) {
            loadLines()
            ScanSounds.fail()
            AlertDialog.Builder(this)
                .setTitle("Error")
                .setMessage("Wrong code")
                .setPositiveButton("Ok", null)
                .show()
            return
        }
        applyScanToMatches(matches, true)
        loadLines()
        return
    }

    /**
     * Only the first run of zeros takes the counter and only the first run of @ takes the user
     * code, each left-padded with zeros. For example, "RC0000@@@" with counter 7 and user code
     * "12" gives "RC0007012". A value longer than its run is kept whole and lengthens the result.
     * Zeros are replaced before @, so zeros inside the user code are left alone.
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

    /**
     * Refuses return rows and needs a numeric line number. An existing return row for the negated
     * line gets another scan under its own code, and the counter is not touched. Otherwise a new
     * code is made from kReturnCodeMask and the current user's counter and applied through
     * returnCodeAction.
     */
    private suspend fun generateAndApplyReturnCode(baseLine: LineEntity) {

        if (isReturnRow(baseLine)) {
            showSelectOriginalLineDialog()
            return
        }

        val lineNumber = baseLine.line?.toIntOrNull() ?: return

        val negativeLineNumber = (-lineNumber).toString()

        val existingReturnLine = db.lineDao().getExtraLineForTaskAndLine(
            baseLine.task,
            negativeLineNumber
        )

        if (existingReturnLine != null) {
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
        // The stored username selects the database user whose counter and code feed the mask.
        val driverName =
            AppPreference.getStringPreference(this, AppPreference.username)
        val user =
            db.userDao().getUserByName(driverName)
        if (user == null) {
            ScanSounds.fail()
            AppConstants.toastMessage(this, "User is not enabled to generate return codes!")
            return
        } else {
            // A codenumber of "41" gives 42; a missing or non-numeric value gives 1.
            val counter = ((user.codenumber?.toIntOrNull() ?: 0) + 1)
            val userCode = user.code.orEmpty()
            val generatedCode = expandReturnCodeMask(mask, counter, userCode)
            val success = returnCodeAction(baseLine, generatedCode)

            // The counter is stored only after the code was applied, so a failed apply does not
            // use up a number. The user is marked unsent, so the next sync sends the counter.
            if (!success) return
            UserRepository(this).updateUser(user.copy(codenumber = counter.toString()))

        }

    }

    /**
     * Finds the return row by scanned code within the task, or creates it with the negated base
     * line number and scanned "0". It then adds one under two limits. A row created in this call
     * is deleted again when a limit blocks, so a refused scan leaves no empty return row. Returns
     * true only when the count was stored.
     */
    internal suspend fun returnCodeAction(baseLine: LineEntity, scanCode: String): Boolean
    {
        // Return rows must be scanned on their base/original line.
        if (isReturnRow(baseLine))
        {
            showSelectOriginalLineDialog()
            return false
        }

        val task = baseLine.task
        // A missing or non-numeric line number leaves negatedLine null, which is reported as no
        // line selected.
        val negatedLine = baseLine.line?.toIntOrNull()?.times(-1)?.toString()
        if (task == null || negatedLine == null)
        {
            AppConstants.toastMessage(this, "No line selected")
            return false
        }

        // Check if scanned code already exists
        var bufferLine = db.lineDao().getLinesByBarcode(scanCode, task).firstOrNull()
        val createdReturnLine = (bufferLine == null)
        if (bufferLine == null)
        {
            // Create a new return line with the base line's code and quantity, scanned=0
            db.lineDao().insertLine(
                line = LineEntity(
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

            // The row is read again after the insert to get the new row with its database id.
            bufferLine = db.lineDao().getLinesByBarcode(scanCode, task).firstOrNull()
        }

        if (bufferLine == null)
        {
            AppConstants.toastMessage(this@LinesListActivity, "Could not create return line")
            return false
        }

        // Apply normal scan rules on the selected line
        val bufferScanned = bufferLine.scanned?.toIntOrNull() ?: 0
        // Example for Rule A: quantity "5" with 5 already scanned makes the next return scan 6,
        // which is refused.
        val bufferQty = bufferLine.quantity?.toIntOrNull() ?: 0
        val newBufferScanned = bufferScanned + 1

        // Rule A: Don't Overscan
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

        // Rule B: Don't scan MORE than the Normal Line!
        // Compare against the scanned quantity of the base line
        // The return count may never pass the base line's scanned count, e.g. with 3 scanned on
        // the base line, the 4th return scan is refused.
        val normalScanned = baseLine.scanned?.toIntOrNull() ?: 0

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

        // Success! Update the buffer line
        db.lineDao().updateScannedQty(
            lineId = bufferLine.id.toString(),
            scanned = newBufferScanned.toString(),
            scantype = "scanner"
        )
        // The adapter uses this id to mark the row that was counted last.
        adapterLines.lastScannedLineId = bufferLine.id
        ScanSounds.ok()

        // Refresh the grid
        loadLines()
        return true
    }

    internal fun showPrintDialog(line: LineEntity)
    {
        // Printing starts only from the dialog's Print button; Cancel does nothing.
        AlertDialog.Builder(this)
            .setTitle("Print Line")
            .setMessage("Print receipt for:\n${line.name ?: line.code}")
            .setPositiveButton("Print") { _, _ ->
                findAndPrintOnZebraPrinter(line)
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Needs Bluetooth permissions on Android 12 and later, an enabled adapter and a paired device
     * whose name matches one of the listed patterns. The first match in the bonded set is used.
     * The print job then runs on the IO dispatcher while the progress view is shown.
     */
    private fun findAndPrintOnZebraPrinter(line: LineEntity)
    {
        // Handle Bluetooth Permissions for Android 12+ (SDK 31+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            val permissions = arrayOf(
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN
            )

            val needed = permissions.filter { checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }

            if (needed.isNotEmpty())
            {
                // The line is kept so printing can resume from onRequestPermissionsResult. Request
                // code REQUEST_BLUETOOTH_PERMISSION ties the two together.
                pendingPrintLine = line
                requestPermissions(needed.toTypedArray(), REQUEST_BLUETOOTH_PERMISSION)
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

        // bondedDevices can be null, which is treated as an empty set.
        val pairedDevices = bluetoothAdapter.bondedDevices
        var zebraDevice: BluetoothDevice? = null

        for (device in pairedDevices ?: emptySet())
        {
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

        // The progress view is shown here on the main thread, before the job moves to the IO
        // dispatcher.
        relativeProgress.visibility = View.VISIBLE
        // Proceed to print on the found Zebra printer
        lifecycleScope.launch(Dispatchers.IO) {
            ZebraPrintJob(zebraDevice, this@LinesListActivity, line).invoke()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_BLUETOOTH_PERMISSION)
        {
            // Only the connect permission is required for printing
            val connectIdx = permissions.indexOf(Manifest.permission.BLUETOOTH_CONNECT)
            // A missing BLUETOOTH_CONNECT entry means it was not requested because it was already
            // granted, so it counts as granted. The result for BLUETOOTH_SCAN is not checked.
            val connectGranted = connectIdx < 0 ||
                grantResults[connectIdx] == PackageManager.PERMISSION_GRANTED
            if (connectGranted)
            {
                pendingPrintLine?.let {
                    // The retry runs the permission check again before printing.
                    findAndPrintOnZebraPrinter(it)
                }
            } else
            {
                Toast.makeText(this, "Bluetooth permission required to print.", Toast.LENGTH_SHORT)
                    .show()
            }
            // Cleared in both branches so a later permission result cannot print a stale line.
            pendingPrintLine = null
        }
    }

    // ── Receipt: ZPL II, 812 dots wide ───────────────────────────────────────
    // Built-in label layout used when no stored template is available
    private fun buildZplReceipt(line: LineEntity): String {
        // Builds a 9-row receipt from task fields; every missing value becomes an empty string.
        val task      = objTask
        // The date uses the device locale and the moment the label is built.
        val dateStr   = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(Date())
        val routeId   = task?.route    ?: ""
        val taskId    = task?.id       ?: ""
        // Falls back to the row's numeric id when the line number is missing.
        val lineId    = line.line      ?: line.id.toString()
        val docNum    = task?.docnum   ?: ""
        val type      = task?.kind     ?: ""
        val person    = task?.person   ?: ""
        val address   = ((task?.address1 ?: "") + " " + (task?.address2 ?: "")).trim()
        val subject   = task?.subject  ?: ""
        val seq       = task?.sequence ?: ""
        val zip       = task?.zipcode  ?: ""
        // Only "1" prints Yes.
        val done      = if (task?.done == "1") "Yes" else "No"
        val printHead = "iSAP DRIVER"

        // Rows — label+value pairs, printed in this order
        val rows = listOf(
            "Document" to docNum,
            "Route"    to routeId,
            "Sequence" to seq,
            "Type"     to type,
            "Subject"  to subject,
            "Person"   to person,
            "Address"  to address,
            "Zip Code" to zip,
            "Done"     to done
        )

        // Nine rows of 32 dots run from y 224 to 512. The footer divider then sits at 512 and the
        // thank-you text at 530, inside the 640-dot label length.
        val rowH    = 32

        val sb = StringBuilder()
        sb.appendLine("^XA")
        sb.appendLine("^CI28")                               // UTF-8 encoding
        sb.appendLine("^PW812")                              // print width in dots
        sb.appendLine("^LL640")                              // label length in dots
        sb.appendLine("^LH0,0")

        // ── Header
        sb.appendLine("^FO0,20^A0N,46,38^FB812,1,0,C,0^FD${printHead}^FS")
        // A 772-dot rule starting at x 20 ends at 792, leaving 20-dot margins on the 812-dot
        // width.
        sb.appendLine("^FO20,76^GB772,3,3^FS")

        // ── Route + Date row
        sb.appendLine("^FO20,90^A0N,26,22^FDRoute ID: ${routeId}^FS")
        // Same origin as the route text, but a right-justified 772-dot field block puts the date
        // against the right margin.
        sb.appendLine("^FO20,90^A0N,26,22^FB772,1,0,R,0^FDDate: ${dateStr}^FS")

        // ── Task + Line row
        sb.appendLine("^FO20,122^A0N,26,22^FDTask ID: ${taskId}^FS")
        sb.appendLine("^FO20,122^A0N,26,22^FB772,1,0,R,0^FDLine ID: ${lineId}^FS")

        // ── Divider
        sb.appendLine("^FO20,158^GB772,3,3^FS")

        // ── Task Details heading
        sb.appendLine("^FO20,168^A0N,34,30^FDTask Details:^FS")
        sb.appendLine("^FO20,212^GB772,2,2^FS")

        // ── Data rows
        var y = 224
        for ((label, value) in rows) {
            // Labels are padded with spaces to 11 characters; "Document" gets three.
            val paddedLabel = label.padEnd(11)
            // Values can be long (subject, address) — truncate to fit thermal width
            val safeValue = value.take(32)
            sb.appendLine("^FO20,${y}^A0N,26,21^FD${paddedLabel}: ${safeValue}^FS")
            y += rowH
        }

        // ── Footer divider + thank you
        sb.appendLine("^FO20,${y}^GB772,3,3^FS")
        y += 18
        sb.appendLine("^FO20,${y}^A0N,28,24^FB772,1,0,C,0^FDThank you for using iSAP Driver!^FS")

        sb.appendLine("^PQ1")
        sb.appendLine("^XZ")
        return sb.toString()
    }

    // ── Template: ZPL II — load stored template for printer ──────────────────
    @Throws(IOException::class)
    fun downloadZPLReceipt(line: LineEntity): String {
        // Without a task the built-in receipt is used.
        val task = objTask ?: return buildZplReceipt(line)

        // ── 1. Pick the right template key based on task kind ─────────────────
        //   Templates are looked up in "zpl_templates" as:
        //     "LineTemplateC.zpl"  — kind starting with 'C'
        //     "LineTemplateR.zpl"  — kind starting with 'R'
        //     "LineTemplateD.zpl"  — any other kind
        //   Fall back to LineTemplateD if the kind-specific file is missing.
        val preferredKey = LabelZpl.templateKey(task.kind)

        AppConstants.logD("ZPL_TEMPLATE", "task.kind='${task.kind}'  preferredKey=$preferredKey")

        // ── 2. Locate the template file ───────────────────────────────────────
        val templateDir = File(filesDir, "zpl_templates")
        // Looks in filesDir/zpl_templates, trying the kind-specific file first, then the D file,
        // then the built-in layout.
        val templateFile: File = when {
            File(templateDir, "$preferredKey.zpl").exists() ->
                File(templateDir, "$preferredKey.zpl")
            File(templateDir, "LineTemplateD.zpl").exists() -> {
                AppConstants.logD("ZPL_TEMPLATE",
                    "'$preferredKey.zpl' missing — falling back to LineTemplateD.zpl")
                File(templateDir, "LineTemplateD.zpl")
            }
            else -> {
                AppConstants.logD("ZPL_TEMPLATE",
                    "No template file found in $templateDir — using built-in receipt")
                return buildZplReceipt(line)
            }
        }

        // ── 3. Current date & time ────────────────────────────────────────────
        val dateStr = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(Date())
        // Both stamps use the device locale and the time of printing.
        val timeStr = SimpleDateFormat("HH:mm:ss",   Locale.getDefault()).format(Date())

        // ── 4. Fill the date, time, task and line placeholders ───────────────
        val zpl = LabelZpl.fill(templateFile.readText(Charsets.UTF_8), LabelZpl.taskValues(task), line, dateStr, timeStr)

        AppConstants.logD("ZPL_TEMPLATE",
            "ZPL ready: '${templateFile.name}'  ${zpl.length} chars")
        return zpl
    }

    companion object {
        /**
         * Shared by every instance and by the close screen. Callers set it before starting this
         * activity, and onCreate restores it through SessionState when it is missing.
         */
        var objTask: TaskEntity? = null
        /**
         * Passed with the permission request and checked in onRequestPermissionsResult to
         * recognise the Bluetooth result.
         */
        private const val REQUEST_BLUETOOTH_PERMISSION = 1002
    }
}
