package com.albelor.isapdriver.activities

import adapters.ListsListAdapter
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.budiyev.android.codescanner.CodeScanner
import com.budiyev.android.codescanner.CodeScannerView
import com.example.isapscanner.utils.AppConstants
import com.symbol.emdk.EMDKManager
import com.symbol.emdk.barcode.BarcodeManager
import com.symbol.emdk.barcode.Scanner
import databaseHelper.AppDatabase
import databaseHelper.linesManagement.LineEntity
import databaseHelper.tasksManagement.TaskEntity

class LinesListActivity : AppCompatActivity() {

    var arrTasksList = listOf<LineEntity>()

    var relativeProgress: RelativeLayout? = null
    var isSearchVisible: Boolean = false
    lateinit var adapterLines: ListsListAdapter
    lateinit var db: AppDatabase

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
    private var scannerView: CodeScannerView? = null
    private var emdkScanner: Scanner? = null
    private var emdkManager: EMDKManager? = null
    private var emdkBarcodeManager: BarcodeManager? = null
    private lateinit var codeScanner: CodeScanner
    var isEmdkInitialized = false
    private var isPictureForced = false
    private var pendingPrintLine: LineEntity? = null
    private var isAwaitingReturnCodeScan = false

    private var defaultManualScanLabel: String = "Manual code entry"

    // Shows the camera scanner once the permission is granted
    private val cameraPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                // scannerOverlay and codeScanner are lateinit and must be assigned before a
                // permission request is launched, or this callback throws when the result arrives.
                scannerOverlay.visibility = View.VISIBLE
                codeScanner.startPreview()
            } else {
                AppConstants.toastMessage(this, "Camera permission is required to scan barcodes")
            }
        }

    /**
     * Change the selection through this method rather than assigning selectedBaseLine directly, so
     * the manual-scan label and the adapter's selection stay in step with it.
     */
    private fun setSelectedBaseLine(value: LineEntity?) {
        selectedBaseLine = value
        refreshManualScanLabel()

        // adapterLines is lateinit, so this check keeps a call made before the adapter is assigned
        // from throwing. Only a null selection clears the adapter's selection; a non-null value
        // leaves it unchanged.
        if (value == null && ::adapterLines.isInitialized) {
            adapterLines.clearSelection()
        }
    }

    companion object {
        /**
         * Companion state is shared by every instance of this activity and outlives any one of
         * them. It stays null until something assigns it.
         */
        var objTask: TaskEntity? = null
        private const val REQUEST_BLUETOOTH_PERMISSION = 1002
    }

}
