package com.albelor.isapdriver.activities

import adapters.ListsListAdapter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.budiyev.android.codescanner.AutoFocusMode
import com.budiyev.android.codescanner.CodeScanner
import com.budiyev.android.codescanner.CodeScannerView
import com.budiyev.android.codescanner.ScanMode
import com.example.isapscanner.utils.AppConstants
import com.google.zxing.BarcodeFormat
import com.albelor.isapdriver.R
import databaseHelper.AppDatabase
import databaseHelper.linesManagement.LineEntity
import databaseHelper.tasksManagement.TaskEntity
import helper.LineKinds
import helper.ScanSounds
import helper.SessionState
import kotlinx.coroutines.launch

class LinesListActivity : AppCompatActivity() {
    companion object {
        /**
         * Held in the companion, so it outlives this activity and is shared by every instance of
         * it.
         */
        var objTask: TaskEntity? = null
    }

    private lateinit var swipeRefresh: SwipeRefreshLayout

    private lateinit var txtHeaderTitle: TextView

    lateinit var relativeProgress: RelativeLayout
    private lateinit var imageSearch: ImageView
    private lateinit var imageScanner: ImageView
    private lateinit var imageSyncTask: ImageView
    private lateinit var edtSearch: EditText
    private lateinit var txtNext: TextView
    private lateinit var linBottomButtons: LinearLayout

    private lateinit var btnManualCode: TextView
    private lateinit var btnManualScanCode: TextView
    private var defaultManualScanLabel = "Manual code entry"
    private lateinit var scannerView: CodeScannerView
    private lateinit var scannerOverlay: FrameLayout
    private lateinit var codeScanner: CodeScanner

    lateinit var db: AppDatabase

    private var isSearchVisible = false

    private lateinit var tvRoute: TextView
    private lateinit var tvTaskId: TextView
    private lateinit var tvRouteStop: TextView
    private lateinit var tvDocNum: TextView
    private lateinit var tvName: TextView
    private lateinit var tvPhoneNumber: TextView
    private lateinit var tvTimeSlot: TextView
    private lateinit var tvDueDate: TextView
    private lateinit var tvAddress: TextView
    private lateinit var tvDeliveryMessage: TextView

    /**
     * When set, the next decoded code goes to the returns flow for selectedBaseLine instead of the
     * quantity update.
     */
    private var isAwaitingReturnCodeScan = false
    private var selectedBaseLine: LineEntity? = null

    lateinit var adapterLines: ListsListAdapter

    private lateinit var recyclerLines: RecyclerView
    private lateinit var linBack: LinearLayout
    private lateinit var relativeErrorLayout: RelativeLayout
    private lateinit var txtTaskMessage: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ScanSounds.init(this)
        // The shared task may be null after the process was recreated, so it is restored from the
        // session first; the result is written back so later code reads the same task.
        objTask = SessionState.taskOrRestore(this, objTask)
        if (objTask == null) {
            AppConstants.toastMessage(this, "This task could not be reloaded. Please open it again.")
            // Finishing before setContentView means no view lookup runs, so no lateinit view is
            // left uninitialised for code in this class that uses it.
            finish()
            return
        }

        setContentView(R.layout.activity_linelist)
        AppConstants.setStatuBar(this)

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
        // The layout's label replaces the field default as soon as the button is found.
        defaultManualScanLabel = btnManualScanCode.text.toString()
        linBottomButtons = findViewById(R.id.linBottomButtons)
        // Keep the bottom buttons above the navigation bar
        ViewCompat.setOnApplyWindowInsetsListener(linBottomButtons) { view, insets ->
            val navBarBottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            // Only the bottom padding follows the navigation bar; any left, top or right padding
            // from the layout is overwritten with 0.
            view.setPadding(0, 0, 0, navBarBottom)
            // Returning the insets unconsumed leaves them available to other views.
            insets
        }

        btnManualCode.setOnClickListener { onCodeButtonClicked() }
        btnManualScanCode.setOnClickListener { onManualScanCodeButtonClicked() }

        scannerView = findViewById(R.id.scannerView)
        scannerOverlay = findViewById(R.id.scannerOverlay)
        val btnCloseScanner: TextView = findViewById(R.id.btnCloseScanner)

        val formats = CodeScanner.ALL_FORMATS
        codeScanner = CodeScanner(this, scannerView).apply {
            // Only these formats are decoded; other barcode types are ignored by the scanner.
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
            // In single mode one decode ends scanning, so the callback fires once per startScanner
            // call.
            scanMode = ScanMode.SINGLE
            isAutoFocusEnabled = true
            isFlashEnabled = false
        }

        codeScanner.setDecodeCallback {
            // Decode results arrive off the main thread; views and toasts must be touched from the
            // UI thread.
            runOnUiThread {
                stopScanner()
                val scannedCode = it.text
                AppConstants.logD("SCANNED_CODE", scannedCode)
                if (scannedCode.isBlank()) {
                    ScanSounds.fail()
                    AppConstants.toastMessage(this@LinesListActivity, "Invalid barcode (Only numbers allowed)")
                } else {
                    // The flag is cleared before the coroutine starts, so a later scan takes the
                    // quantity path. If no base line is selected, the code is dropped without
                    // feedback.
                    if (isAwaitingReturnCodeScan) {
                        isAwaitingReturnCodeScan = false
                        selectedBaseLine?.let { baseLine ->
                            lifecycleScope.launch {
                                BaseLinesListActivity.returnsManagement.scanBaseLine(
                                    this@LinesListActivity,
                                    baseLine,
                                    scannedCode
                                )
                            }
                        } ?: Unit
                    } else {
                        // The quantity update runs synchronously, before the refresh coroutine is
                        // launched.
                        updateScanQuantity(scannedCode)
                        lifecycleScope.launch {
                            refreshAfterScan()
                        }
                    }
                }
            }
        }

        codeScanner.setErrorCallback {
            // Errors are also reported off the main thread.
            runOnUiThread {
                AppConstants.toastMessage(this@LinesListActivity, "Camera error: ${it.message}")
            }
        }

        btnCloseScanner.setOnClickListener { stopScanner() }

        // The list starts empty and is filled by a later load.
        adapterLines = ListsListAdapter(
            emptyList(),
            { line -> setSelectedBaseLine(line) },
            {},
            { line -> showLineActionsChooser(line) }
        )
        adapterLines.setDocnum(objTask?.docnum)
        recyclerLines.layoutManager = LinearLayoutManager(this)
        recyclerLines.adapter = adapterLines
        setupSwipeToReset()

        imageSearch.setOnClickListener {
            if (isSearchVisible) {
                linBack.visibility = View.VISIBLE
                isSearchVisible = false
                imageSearch.setBackgroundResource(R.drawable.ic_search)
                edtSearch.visibility = View.GONE
                // Clearing the text triggers the watcher, so the filter is re-applied with an
                // empty query.
                edtSearch.setText("")
                AppConstants.hideKeyboard(this@LinesListActivity, edtSearch)
            } else {
                linBack.visibility = View.GONE
                isSearchVisible = true
                imageSearch.setBackgroundResource(R.drawable.ic_close)
                edtSearch.visibility = View.VISIBLE
                edtSearch.requestFocus()
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                // The field is focused first because the soft keyboard is only shown for a focused
                // view.
                imm.showSoftInput(edtSearch, InputMethodManager.SHOW_IMPLICIT)
            }
        }

        imageScanner.setOnClickListener {
            // The scanner does not open while the task is locked.
            if (isLockedWithAlert()) return@setOnClickListener
            startScanner()
        }

        edtSearch.setOnEditorActionListener { _, actionId, event ->
            if ((event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) ||
                actionId == EditorInfo.IME_ACTION_GO
            ) {
                AppConstants.hideKeyboard(this@LinesListActivity, edtSearch)
            }
            // Returning false lets the default editor action still run after the keyboard is
            // hidden.
            false
        }

        edtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Filtering runs on every keystroke, including text set from code.
                filterTasks(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        txtNext.setOnClickListener {
            lifecycleScope.launch {
                openNextStep()
            }
        }

        linBack.setOnClickListener {
            // Back closes an open scanner first, and leaves the screen only when the scanner is
            // hidden.
            if (scannerOverlay.visibility == View.VISIBLE) {
                stopScanner()
            } else {
                onBackPressedDispatcher.onBackPressed()
            }
        }

        imageSyncTask.setOnClickListener { }

        // No click handler can run until onCreate returns, because both run on the main thread. So
        // the database is set before any listener uses it.
        db = AppDatabase.getDatabase(this)

        initEMDK()
        setRouteData()
        setupSwipeRefresh()
        loadTasks()
    }

}
