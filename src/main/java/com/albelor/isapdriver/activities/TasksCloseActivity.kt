/*
 * Lets a driver close a delivery or collection task by choosing a status with radio buttons and a
 * reason from a spinner, attaching proof and load photos and a customer signature, then saving the
 * result to the local task row. onCreate restores the task held in the companion object, consumes
 * the one-shot force and status hand-offs, wires the listeners and fills the views. The complete
 * button asks checkRedFlag to go on, and runClosingChecks runs its validations in a fixed order,
 * each stopping on the first failure with an alert, before saveClosedTask writes the row and
 * returns to the task list. Photos exist only as files named Task_<id>_<n>.jpg and
 * Load_<id>_<n>.jpg in one directory, and setPhotosSignature rescans that directory and rebuilds
 * both preview strips whenever the files may have changed. The signature dialog keeps its dialog,
 * pad, name field and carried bitmap in fields so that onConfigurationChanged can rebuild it with
 * the same ink and name.
 */
package com.albelor.isapdriver.activities

import adapters.PhotoStackAdapter
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.isapscanner.utils.AppConstants
import com.github.gcacace.signaturepad.views.SignaturePad
import com.google.android.material.textfield.TextInputEditText
import com.albelor.isapdriver.R
import databaseHelper.AppDatabase
import databaseHelper.settingsManagement.SettingEntity
import databaseHelper.tasksManagement.TaskEntity
import helper.EndQuestion
import helper.LineKinds
import helper.LinesCloseCheck
import helper.PartialLines
import helper.PhotoPickerManager
import helper.PhotoViewer
import helper.ReasonMemory
import helper.RedFlagCode
import helper.SessionState
import helper.SignatureInk
import helper.TaskDisplay
import helper.TaskStatusView
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

class TasksCloseActivity : AppCompatActivity() {

    /**
     * Copied once from the companion flag in onCreate. runMandatoryChecks reads it only after the
     * reason checks pass and only while there are no task photos.
     */
    private var isPictureForcedForThisClose: Boolean = false
    var isSearchVisible = false

    /**
     * Assigned in onCreate before any listener or coroutine can read it.
     */
    lateinit var db: AppDatabase

    private lateinit var relativeProgress: RelativeLayout
    private lateinit var tvDeliveryMessage: TextView
    private lateinit var tvRoute: TextView
    private lateinit var tvTaskId: TextView
    private lateinit var tvRouteStop: TextView
    private lateinit var tvDocNum: TextView
    private lateinit var tvName: TextView
    private lateinit var tvPhoneNumber: TextView
    private lateinit var tvTimeSlot: TextView
    private lateinit var tvDueDate: TextView
    private lateinit var tvAddress: TextView
    private lateinit var radioGroup: RadioGroup
    lateinit var spinnerStatus: Spinner
    private lateinit var edtNotes: TextInputEditText
    private lateinit var photoPickerManager: PhotoPickerManager
    private lateinit var loadPhotoPickerManager: PhotoPickerManager
    private lateinit var txtHeaderTitle: TextView
    private lateinit var btnPhotos: Button
    private lateinit var btnSignature: Button
    private lateinit var btnComplete: Button
    private lateinit var layoutPreviewContainer: LinearLayout
    private lateinit var recyclerPhotoStack: RecyclerView
    private lateinit var btnLoadPhotos: Button
    private lateinit var layoutLoadPreviewContainer: LinearLayout
    private lateinit var recyclerLoadPhotoStack: RecyclerView
    private lateinit var linBack: LinearLayout

    /**
     * Both lists are replaced by setPhotosSignature from a disk scan, and their sizes become the
     * picture counts that saveClosedTask stores.
     */
    var photoList: List<File> = mutableListOf()
    var loadPhotoList: List<File> = mutableListOf()
    /**
     * Set to whatever AppConstants.getSignatureFile returns for the task id. runMandatoryChecks
     * treats null as no signature, and the proof strip puts a non-null file first.
     */
    var fileSignature: File? = null
    /**
     * selectedReasonCode indexes this list by spinner position, so its order must match the
     * spinner's entries.
     */
    var arrReasonSettings = listOf<SettingEntity>()
    /**
     * Set to true only by a real click on a radio button or a touch on the spinner. Programmatic
     * radio checks leave it unchanged.
     */
    var driverTouchedReasons = false
    var openingStatus = "S"
    /**
     * Null means saveClosedTask falls back to the signature already stored on the task.
     * confirmDeleteSignature sets it to "", which is non-null and so overrides the stored value.
     */
    var signatureName: String? = null
    private var signatureTime: String? = null
    /**
     * Bitmap carried into a rebuilt signature dialog. Any new stroke or a clear on the pad drops
     * it, so that saveSignature then reads the pad instead.
     */
    private var carriedSignature: Bitmap? = null
    /**
     * References to the signature dialog that is showing, so that onConfigurationChanged can read
     * its typed name and ink before rebuilding it.
     */
    private var signatureDialog: AlertDialog? = null
    private var signatureDialogPad: SignaturePad? = null
    private var signatureDialogNameField: EditText? = null
    /**
     * The printed name the dialog opened with. The close button saves with this value, not with
     * the field's live text.
     */
    private var draftPrintedName = ""

    /**
     * Static hand-off from the screen that opens this one. objTask outlives the activity instance,
     * while isPictureForced and forcedStatus are read and reset in onCreate so that they apply to
     * one close only.
     */
    companion object {
        var objTask: TaskEntity? = null
        var isPictureForced = false
        var forcedStatus: String? = null
    }

    /**
     * Created on first use. Every photo lookup, delete and picker works in this one directory, so
     * Task_ and Load_ files for all tasks sit side by side here.
     */
    private val saveDirectory: String by lazy {
        val dir = File(filesDir, "Pictures")
        dir.mkdirs()
        dir.absolutePath
    }

    /**
     * Order matters here. The task is restored before any view work, listeners are wired before
     * setTaskData checks radios, and a requested status is applied last so that it overrides the
     * task's saved status.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Restore the task if the screen was rebuilt; without one there is nothing to close.
        objTask = SessionState.taskOrRestore(this, objTask)
        if (objTask == null) {
            AppConstants.toastMessage(this, "This task could not be reloaded. Please open it again.")
            finish()
            return
        }

        setContentView(R.layout.activity_task_close)

        AppConstants.setStatusBar(this)

        linBack = findViewById(R.id.linBack)
        txtHeaderTitle = findViewById(R.id.txtHeaderTitle)
        relativeProgress = findViewById(R.id.relativeProgress)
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
        radioGroup = findViewById(R.id.radioGroupStatus)
        spinnerStatus = findViewById(R.id.spinnerStatus)
        edtNotes = findViewById(R.id.edtNotes)
        btnSignature = findViewById(R.id.btnSignature)
        btnPhotos = findViewById(R.id.btnPhotos)
        btnLoadPhotos = findViewById(R.id.btnLoadPhotos)
        btnComplete = findViewById(R.id.btnComplete)

        layoutPreviewContainer = findViewById(R.id.layoutPreviewContainer)
        recyclerPhotoStack = findViewById(R.id.recyclerPhotoStack)
        layoutLoadPreviewContainer = findViewById(R.id.layoutLoadPreviewContainer)
        recyclerLoadPhotoStack = findViewById(R.id.recyclerLoadPhotoStack)

        // Both previews are horizontal strips.
        recyclerPhotoStack.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        recyclerLoadPhotoStack.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        db = AppDatabase.getDatabase(this)

        // Use the force flag for this close only, then clear it.
        isPictureForcedForThisClose = isPictureForced
        isPictureForced = false

        // We capture the requested status, then clear it.
        // Otherwise, it could stay in memory and reopen another task with that preselected status.
        val requestedStatus = forcedStatus
        forcedStatus = null

        // If no status was requested, "Completed" is the opening status.
        openingStatus = requestedStatus ?: "S"

        // Both pickers share the same directory. The "Load" argument matches the prefix that
        // getTaskLoadPictures and the Load delete path search for. Each callback ignores its
        // arguments and simply rescans.
        photoPickerManager = PhotoPickerManager(this, saveDirectory, { file, slot ->
            setPhotosSignature()
        })

        loadPhotoPickerManager = PhotoPickerManager(this, saveDirectory, { file, slot ->
            setPhotosSignature()
        }, "Load")

        linBack.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        // Fires on programmatic checks too, so every status change, from the user or from code,
        // reloads the reason list for that status letter.
        radioGroup.setOnCheckedChangeListener { group, checkedId ->

            when (checkedId) {
                R.id.radioCompleted -> {
                    Log.d("STATUS", "Completed clicked")
                    setReasons("S")
                }

                R.id.radioPartial -> {
                    Log.d("STATUS", "Partial clicked")
                    setReasons("P")
                }

                R.id.radioFailed -> {
                    Log.d("STATUS", "Failed clicked")
                    setReasons("F")
                }
            }
        }

// Set default selection
        radioGroup.check(R.id.radioCompleted)

// Driver interaction tracking
        val radioButtons = listOf(
            R.id.radioCompleted,
            R.id.radioPartial,
            R.id.radioFailed
        )

        // Only user clicks mark the reasons as touched. The radioGroup.check calls elsewhere do
        // not go through these click listeners.
        radioButtons.forEach { id ->
            findViewById<RadioButton>(id).setOnClickListener {
                driverTouchedReasons = true
            }
        }

        // Returns false so that the spinner still handles the touch and opens as usual.
        spinnerStatus.setOnTouchListener { _, _ ->
            driverTouchedReasons = true
            false
        }

        btnSignature.setOnClickListener {
            lifecycleScope.launch {
                // Opens with the printed name known or suggested (kSignatureSuggest).
                showSignatureSuggestion()
            }
        }

        // The task id is turned into a string for the picker. objTask is non-null here because
        // onCreate returns earlier when it is null.
        btnPhotos.setOnClickListener {
            showChooser(objTask?.id.toString(), photoPickerManager)
        }
        btnLoadPhotos.setOnClickListener {
            showChooser(objTask?.id.toString(), loadPhotoPickerManager)
        }

        // Checks the radio status and the spinner text for emptiness first. The database-backed
        // validations start only after the red-flag step.
        btnComplete.setOnClickListener {

            // No checked radio gives -1, which getButtonStatus maps to "".
            val status = getButtonStatus(radioGroup.checkedRadioButtonId)
            val reasonName = spinnerStatus.selectedItem?.toString() ?: ""
            if (status == "") {
                AppConstants.toastMessage(this, "Please select status")
            } else if (reasonName == "") {
                AppConstants.toastMessage(this, "Please select reason")
            } else {
                lifecycleScope.launch {
                    // The red-flag code is asked first where kValidationRED requires it.
                    checkRedFlag(status, Ref.ObjectRef<String>().apply { element = reasonName })
                }
            }

        }

        // setTaskData may already select the saved status. The when block below then replaces it
        // with any requested status, for example saved "S" and requested "F" ends on Failed.
        setTaskData()

        // A null request changes nothing and keeps the saved or default selection.
        when (requestedStatus) {
            "F" -> {
                radioGroup.check(R.id.radioFailed)
            }
            "P" -> {
                radioGroup.check(R.id.radioPartial)
            }
            "S" -> {
                radioGroup.check(R.id.radioCompleted)
            }
        }
    }

    /**
     * Runs the checks in this order: scan state, load photo, per-reason mandatory items, partial
     * lines, then the optional end question. Each failure shows one alert and returns without
     * saving.
     */
    suspend fun runClosingChecks(buttonStatus: String, selectedReason: String) {
        val scanValidation = validateScanState(buttonStatus, selectedReasonCode())
        if (scanValidation != null) {
            showMandatoryAlert(scanValidation.first, scanValidation.second)
            return
        }

        // A load photo is required unless the selected reason is exempt from it.
        if (loadPhotoList.isEmpty()) {
            val loadReasonCode = selectedReasonCode()
            // With no reason selected, the exemption cannot apply and a load photo is required.
            val exempt = if (loadReasonCode == null) {
                false
            } else {
                db.settingDao().getValue("LoadPictureNotRequired$loadReasonCode") == "1"
            }
            if (!exempt) {
                showMandatoryAlert("Load photo", "Please add a picture of the back of your vehicle")
                return
            }
        }

        // A task with no type is validated as type "D".
        if (!runMandatoryChecks(objTask?.type ?: "D")) {
            return
        }

        val partialMessage = validatePartialLines(selectedReasonCode())
        if (partialMessage != null) {
            showMandatoryAlert("Error", partialMessage)
            return
        }

        // Only a stored "0" for the reason skips the confirmation. A missing setting, any other
        // value or no selected reason all ask it.
        val reasonCode = selectedReasonCode()
        val askQuestion = if (reasonCode == null) {
            true
        } else {
            db.settingDao().getValue("kEndQuestion$reasonCode") != "0"
        }
        if (!askQuestion) {
            saveClosedTask(buttonStatus, selectedReason)
            return
        }

        // The task's lines decide whether collections are incomplete, and EndQuestion.resolve uses
        // that flag together with the three settings.
        val lines = db.lineDao().getLinesByTask(objTask?.id)
        // General question, then the task-type one, then the reason one.
        val overrides = listOf(
            db.settingDao().getSettingByCode("EndQuestion"),
            db.settingDao().getSettingByCode("EndQuestion" + (objTask?.type ?: "")),
            if (reasonCode == null) null else db.settingDao().getSettingByCode("EndQuestion$reasonCode")
        )
        val question = EndQuestion.resolve(overrides, LinesCloseCheck.collectionsIncomplete(lines))
        // The Ok handler is not a suspend context, so saving is launched as a new coroutine.
        // Cancel closes the dialog and saves nothing.
        AlertDialog.Builder(this)
            .setTitle(question.title)
            .setMessage(question.message)
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Ok") { _, _ ->
                lifecycleScope.launch {
                    saveClosedTask(buttonStatus, selectedReason)
                }
            }
            .show()
    }

    /**
     * Shows a numeric input in a padded frame. On Submit it compares the entry against a code
     * derived from the route, the task id and today's month and day. onCorrect runs only on a
     * match, and a mismatch shows a second alert instead.
     */
    fun askRedFlagCode(onCorrect: () -> Unit) {
        val input = EditText(this)
        input.hint = "Enter code here"
        input.inputType = InputType.TYPE_CLASS_NUMBER

        val box = FrameLayout(this)
        // Converts 20 dp to pixels. For example, a density of 2.0 gives 40 px of side padding.
        val padding = (20 * box.resources.displayMetrics.density).toInt()
        box.setPadding(padding, 0, padding, 0)
        box.addView(input)

        AlertDialog.Builder(this)
            .setTitle(RedFlagCode.DIALOG.title)
            .setMessage(RedFlagCode.DIALOG.text)
            .setView(box)
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Submit") { _, _ ->
                val now = Calendar.getInstance()
                // Calendar.MONTH is zero-based, so the +1 passes January as 1.
                val expected = RedFlagCode.expected(
                    objTask?.route,
                    objTask?.id,
                    now.get(Calendar.MONTH) + 1,
                    now.get(Calendar.DAY_OF_MONTH)
                )
                if (RedFlagCode.matches(input.text.toString(), expected)) {
                    onCorrect()
                } else {
                    AlertDialog.Builder(this)
                        .setTitle(RedFlagCode.WRONG_CODE.title)
                        .setMessage(RedFlagCode.WRONG_CODE.text)
                        .setPositiveButton("Ok", null)
                        .show()
                }
            }
            .show()
    }

    /**
     * Counts come from the in-memory photo lists, and the signature falls back to the stored
     * values when none was made here. A row count other than 1 stops the save before the
     * extra-line and dirty-picture updates run.
     */
    suspend fun saveClosedTask(buttonStatus: String, selectedReason: String) {
        val pictureCount = photoList.size.toString()
        val loadPictureCount = loadPhotoList.size.toString()
        val signTime = signatureTime ?: objTask?.signaturetime
        val signatureValue = signatureName ?: objTask?.signature
        // Stores the reason code when one maps to the spinner position. Otherwise it stores the
        // spinner's display text.
        val reasonToStore = selectedReasonCode() ?: selectedReason

        // A blank or missing task type is passed as "D".
        ReasonMemory.remember(
            objTask?.type?.takeIf { !it.isBlank() } ?: "D",
            buttonStatus,
            selectedReasonCode()
        )

        val rowsSaved = db.taskDao().updateTaskRow(
            objTask?.id.toString(),
            buttonStatus,
            reasonToStore,
            edtNotes.text.toString(),
            pictureCount,
            signatureValue,
            signTime,
            true
        )
        // Returns without leaving the screen, so the driver's input is still there.
        if (rowsSaved != 1) {
            showMandatoryAlert(
                "Task not saved",
                "This task could not be saved. Please go back, open it again and try once more."
            )
            return
        }

        // The extra-line count is recounted from the line table and stored as a string.
        db.taskDao().updateExtraLines(
            objTask?.id.toString(),
            db.lineDao().countExtraLines(objTask?.id.toString()).toString()
        )
        db.taskDao().markTaskAsDirtyPictures(objTask?.id.toString(), pictureCount)
        db.taskDao().markTaskAsDirtyLoadPictures(objTask?.id.toString(), loadPictureCount)

        AppConstants.toastMessage(this, "Task updated successfully.")
        // CLEAR_TOP finishes any activities above an existing task list, and this screen finishes
        // itself as well.
        val intent = Intent(this, TasksListActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        finish()
    }

    /**
     * Rescans on every resume, so photos added through the camera or gallery appear when the
     * driver returns.
     */
    override fun onResume() {
        super.onResume()
        setPhotosSignature()
    }

    /**
     * Each per-reason setting that exists makes its item mandatory, and its stored value is the
     * message shown when that item is missing. The forced-picture question applies only when
     * forcing is on and there are no task photos. Even then it blocks only if a message exists for
     * the task type.
     */
    private suspend fun runMandatoryChecks(taskType: String): Boolean {
        val reasonCode = selectedReasonCode()
        if (reasonCode == null) {
            // An empty reason list means no reasons were loaded at all, which gets a different
            // message than having none selected.
            if (arrReasonSettings.isEmpty()) {
                showMandatoryAlert("Reason", "Reasons haven't been downloaded yet, please sync")
            } else {
                showMandatoryAlert("Reason", "Please select a reason.")
            }
            return false
        }

        val signatureMessage = db.settingDao().getValue("MandatorySignature$reasonCode")
        if (signatureMessage != null && fileSignature == null) {
            showMandatoryAlert("Signature", signatureMessage)
            return false
        }

        val commentsMessage = db.settingDao().getValue("MandatoryComments$reasonCode")
        if (commentsMessage != null && edtNotes.text.toString().isBlank()) {
            showMandatoryAlert("Comments", commentsMessage)
            return false
        }

        val pictureMessage = db.settingDao().getValue("MandatoryPicture$reasonCode")
        if (pictureMessage != null && photoList.isEmpty()) {
            showMandatoryAlert("Picture", pictureMessage)
            return false
        }

        // Returns true when the close was not forced or photos already exist, so the question
        // setting is never read.
        if (!isPictureForcedForThisClose || photoList.isNotEmpty()) {
            return true
        }

        val questionMessage = db.settingDao().getValue("MandatoryPictureQuestion$taskType")
        if (questionMessage != null) {
            showMandatoryAlert("Picture", questionMessage)
            return false
        }
        return true
    }

    /**
     * Returns an alert title and message for the first failed rule, or null when the status agrees
     * with the scan counts.
     */
    private suspend fun validateScanState(status: String, reasonCode: String?): Pair<String, String>? {

        // A reason-specific switch wins; without one the general switch applies.
        suspend fun isDisabled(baseCode: String): Boolean {
            // A reason-specific value other than "1", such as "0", re-enables the check even when
            // the general switch is "1".
            if (reasonCode != null) {
                val value = db.settingDao().getValue(baseCode + reasonCode)
                if (value != null) {
                    return value == "1"
                }
            }
            return db.settingDao().getValue(baseCode) == "1"
        }

        // Display-only lines are left out of every sum below.
        val lines = db.lineDao().getLinesByTask(objTask?.id)
            .filter { !LineKinds.isDisplayOnly(it.type) }

        var sumRetcodes = 0
        var sumScanned = 0
        var sumQuantity = 0
        var sumCollections = 0
        var sumCollectionsScanned = 0

        // Missing or non-numeric values count as 0. Numbered lines of type "D" go to the delivery
        // sums, and every other type goes to the collection sums.
        for (line in lines) {
            val lineNum = line.line?.toIntOrNull() ?: 0
            val quantity = line.quantity?.toIntOrNull() ?: 0
            val scanned = line.scanned?.toIntOrNull() ?: 0
            if (lineNum > 0) {
                if (line.type == "D") {
                    sumScanned += scanned
                    sumQuantity += quantity
                } else {
                    sumCollections += quantity
                    sumCollectionsScanned += scanned
                }
            } else {
                // Lines without a line number hold the return codes.
                sumRetcodes += scanned
            }
        }

        // Runs only when kValidationAfter is "1". For example, quantity 5 with 3 scanned fails the
        // first rule.
        if (db.settingDao().getValue("kValidationAfter") == "1" && !isDisabled("kValidationDisabled")) {
            if (sumQuantity > 0 && sumScanned != sumQuantity) {
                return "Error closing task" to "All items must be scanned or return code generated!"
            }
            if (sumCollections > 0 && sumCollectionsScanned != sumCollections) {
                return "Collections" to "Not all collections have been scanned."
            }
            // Failed needs one return code per ordered item. For example, quantity 4 needs exactly
            // 4 return codes.
            if (status == "F" && sumQuantity > 0 && sumRetcodes != sumQuantity) {
                return "Return Codes" to "For failed delivery you must generate return codes for every item."
            }
            if (status == "P" && sumQuantity > 0 && sumRetcodes == 0) {
                return "Return Codes" to "For partial delivery you must generate at least one return code."
            }
            if (status == "S" && sumRetcodes > 0) {
                return "Status" to "You can't report SUCCESS if return codes were used."
            }
        }

        // Scans minus return codes must equal quantity for both deliveries and collections.
        // Quantity 5, scanned 5, return codes 0 passes; scanned 5 with 1 return code gives 4,
        // which is not 5, so it blocks.
        if (status == "S" &&
            db.settingDao().getValue("kValidationS") == "1" &&
            !isDisabled("kValidationSDisabled") &&
            (sumQuantity != sumScanned - sumRetcodes || sumCollections != sumCollectionsScanned - sumRetcodes)
        ) {
            return "Status" to "You can't report SUCCESS if you didn't scan everything."
        }

        // Any scan beyond the return codes blocks a failure. For example, 2 scanned with 1 return
        // code leaves 1 and blocks.
        if (status == "F" &&
            db.settingDao().getValue("kValidationF") == "1" &&
            !isDisabled("kValidationFDisabled") &&
            (sumScanned - sumRetcodes > 0 || sumCollectionsScanned - sumRetcodes > 0)
        ) {
            return "Status" to "You can't report FAILURE if you scanned anything."
        }

        // The remaining rules apply only to partial closes when kValidationP is "1".
        if (status != "P") {
            return null
        }
        if (db.settingDao().getValue("kValidationP") != "1") {
            return null
        }
        if (!isDisabled("kValidationPDisabled")) {
            // Type "D" uses the delivery sums, type "C" uses the collection sums, and any other
            // type never blocks. For example, with D, quantity 6 and 6 net scans blocks, while 3
            // net scans passes.
            val nothingOrEverything = when (objTask?.type ?: "D") {
                "D" -> sumScanned - sumRetcodes == 0 || sumQuantity == sumScanned - sumRetcodes
                "C" -> sumCollectionsScanned - sumRetcodes == 0 ||
                        sumCollections == sumCollectionsScanned - sumRetcodes
                else -> false
            }
            if (nothingOrEverything) {
                return "Status" to "You can't report PARTIAL if you scanned nothing or scanned everything."
            }
        }
        return null
    }

    /**
     * Returns a message only when every gate along the way passes: a reason exists, some line is
     * not fully scanned, the settings forbid partial lines, validation is not disabled and a
     * partial line occurs. Otherwise it returns null.
     */
    private suspend fun validatePartialLines(reasonCode: String?): String? {
        if (reasonCode == null) {
            return null
        }
        val lines = db.lineDao().getLinesByTask(objTask?.id)
        if (!PartialLines.notFullyScanned(lines)) {
            return null
        }

        val generalKey = PartialLines.generalKey(reasonCode)
        // When PartialLines.generalKey returns null, no general setting is read and null is passed
        // on.
        val general = if (generalKey == null) null else db.settingDao().getValue(generalKey)

        val forbidden = PartialLines.forbidden(db.settingDao().getValue("kPartialLines$reasonCode"), general)
        if (!forbidden) {
            return null
        }

        // A reason-specific value wins whenever it is present, even "0". The general switch is
        // read only when the reason has none.
        val disabled = db.settingDao().getValue("kValidationDisabled$reasonCode")
            ?: db.settingDao().getValue("kValidationDisabled")
        if (disabled == "1") {
            return null
        }

        if (!PartialLines.occurs(lines)) {
            return null
        }

        return PartialLines.message(
            db.settingDao().getValue("PartialLinesMessage" + (objTask?.type ?: "")),
            db.settingDao().getValue("PartialLinesMessage$reasonCode")
        )
    }

    /**
     * An empty title is left off, which the signature dialog relies on for its untitled prompts.
     */
    private fun showMandatoryAlert(title: String, message: String) {
        val builder = AlertDialog.Builder(this)
        if (title.isNotEmpty()) {
            builder.setTitle(title)
        }
        builder.setMessage(message)
            .setPositiveButton("Ok", null)
            .show()
    }

    /**
     * Rescans the disk for this task's load photos, task photos and signature file, then rebuilds
     * each strip's adapter.
     */
    fun setPhotosSignature() {

        photoList = getTaskPictures(objTask?.id.toString()).toMutableList()
        loadPhotoList = getTaskLoadPictures(objTask?.id.toString()).toMutableList()
        fileSignature = AppConstants.getSignatureFile(this, objTask?.id.toString())

        // When the load list becomes empty, the strip is hidden but its old adapter is not
        // replaced.
        layoutLoadPreviewContainer.visibility =
            if (loadPhotoList.size > 0)
                View.VISIBLE
            else
                View.GONE

        if (loadPhotoList.size > 0) {
            // The number of load photos already sent. A missing or non-numeric value counts as 0,
            // which leaves every load photo open to the delete check.
            val sentLoadPhotos =
                objTask?.loadpictures2?.toIntOrNull() ?: 0
            recyclerLoadPhotoStack.adapter =
                PhotoStackAdapter(
                    photoList = loadPhotoList.toMutableList(),
                    onClick = { clickedFile ->
                        PhotoViewer.show(this, loadPhotoList.toList(), clickedFile)
                    },
                    canDelete = { file ->
                        canDeletePhoto(file,"Load",sentLoadPhotos)
                    },
                    onDelete = { file ->
                        confirmDeletePhoto(file,"Load",sentLoadPhotos)
                    }
                )
        }

        // Proof of delivery: the signature, if there is one, followed by the task photos.
        val proofFiles = (listOfNotNull(fileSignature) + photoList).toMutableList()
        // Gives the strip a fresh adapter over this scan's files, with the signature first when it
        // exists.
        if (proofFiles.isNotEmpty()) {
            layoutPreviewContainer.visibility = View.VISIBLE
            val sentPhotos = objTask?.pictures2?.toIntOrNull() ?: 0
            recyclerPhotoStack.adapter = PhotoStackAdapter(
                photoList = proofFiles,
                onClick = { clickedFile ->
                    PhotoViewer.show(this, proofFiles.toList(), clickedFile)
                },
                canDelete = { file ->
                    if (file == fileSignature) {
                        // The signature has no sent-count rule. It is deletable whenever the task
                        // is neither dirty nor locked.
                        objTask?.dirty != true && objTask?.locked != "1"
                    } else {
                        canDeletePhoto(file, "Task", sentPhotos)
                    }
                },
                onDelete = { file ->
                    if (file == fileSignature) {
                        confirmDeleteSignature()
                    } else {
                        confirmDeletePhoto(file,"Task",sentPhotos)
                    }
                },
                isSignature = { file ->
                    file == fileSignature
                }
            )
        }
        else
        {
            layoutPreviewContainer.visibility =  View.GONE
        }
    }

    /**
     * reasonsFlow suspends, so each status change starts it in its own coroutine.
     */
    fun setReasons(status: String){
        lifecycleScope.launch {
            reasonsFlow(status)
        }
    }

    /**
     * getOrNull turns an empty list or the spinner's no-selection position of -1 into null,
     * instead of throwing.
     */
    private fun selectedReasonCode(): String? {
        return arrReasonSettings.getOrNull(spinnerStatus.selectedItemPosition)?.code
    }

    /**
     * Maps each radio to its status letter. Any other id, including -1 for none, gives "", which
     * the complete button rejects.
     */
    fun getButtonStatus(radioId: Int): String {

        return when (radioId) {

            R.id.radioCompleted -> "S"
            R.id.radioPartial -> "P"
            R.id.radioFailed -> "F"

            else -> ""
        }
    }

    /**
     * Fills the header views from objTask, selects the saved status and its reasons, restores the
     * notes and enables or disables the actions from the locked flag.
     */
    fun setTaskData(){

        if(objTask != null){
            // The status line shows the task's saved status together with the display text of its
            // stored reason.
            lifecycleScope.launch {
                TaskStatusView.showStatusLine(
                    tvDeliveryMessage,
                    objTask?.status,
                    AppConstants.reasonDisplayText(db, objTask?.reason)
                )
            }

            tvRoute.text = objTask?.route.toString()
            tvTaskId.text = objTask?.id.toString()
            tvRouteStop.text = "#" + objTask?.sequence
            tvDocNum.text = objTask?.docnum + "  " + objTask?.subject
            TaskStatusView.applyHeaderColour(tvDocNum, TaskDisplay.linesDocColour(objTask?.type))
            tvName.text = objTask?.person.toString()
            // Empty results are shown as "-".
            tvPhoneNumber.text = TaskDisplay.phones(objTask?.phone, objTask?.mobile).ifEmpty { "-" }
            tvDueDate.text = AppConstants.formatDueDate(objTask?.due).ifEmpty { "-" }
            tvTimeSlot.text =  objTask?.timeslot?.trim().orEmpty().ifEmpty { "-" }
            tvAddress.text =  TaskDisplay.address(
                objTask?.address1,
                objTask?.address2,
                objTask?.city,
                objTask?.zipcode?.replace("+", " "),
                true
            ).ifEmpty { "-" }

            // We preselect the radio for the saved status, so a task reopened later shows the
            // status the driver already chose and does not start from a blank Completed.
            when (objTask?.status) {
                "S" -> radioGroup.check(R.id.radioCompleted)
                "P" -> radioGroup.check(R.id.radioPartial)
                "F" -> radioGroup.check(R.id.radioFailed)
            }

            // Called directly because for a saved "S" the radio is already checked from onCreate's
            // default, and RadioGroup.check does not fire the listener for an unchanged id.
            val reasonsCurrentStatus = objTask?.status
            when(reasonsCurrentStatus) {
                "S" -> setReasons(reasonsCurrentStatus)
                "P" -> setReasons(reasonsCurrentStatus)
                "F" -> setReasons(reasonsCurrentStatus)
            }

            edtNotes.setText(objTask?.comments)

            // Locked tasks block photos, signature and saving. The complete button's text is
            // greyed to match.
            if(objTask?.locked == "1"){
                btnPhotos.isEnabled = false
                btnLoadPhotos.isEnabled = false
                btnSignature.isEnabled = false
                btnComplete.isEnabled = false
                btnComplete.setTextColor(ContextCompat.getColor(this, R.color.colorGreyDescription))
                AppConstants.toastMessage(this, "This task is locked, you can't change it.")
            }
            else{
                btnPhotos.isEnabled = true
                btnSignature.isEnabled = true
                btnComplete.isEnabled = true
                btnComplete.setTextColor(ContextCompat.getColor(this, R.color.white))
            }
        }
    }

    /**
     * An empty pad fails at once. Otherwise every pixel of the signature bitmap is read and
     * SignatureInk decides from the ink count and the total, for example 80,000 pixels for a 400
     * by 200 bitmap.
     */
    private fun hasEnoughInk(pad: SignaturePad): Boolean {
        if (pad.isEmpty) return false
        val bitmap = pad.signatureBitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return SignatureInk.enough(SignatureInk.inkPixels(pixels), pixels.size)
    }

    /**
     * Builds a full-screen dialog that cannot be cancelled, prefilled with a name and optionally
     * with ink carried over. It records the dialog, pad and name field so that
     * onConfigurationChanged can rebuild it.
     */
    fun showSignatureDialog(
        initialName: String? = null,
        initialBitmap: Bitmap? = null
    ) {
        val view = layoutInflater.inflate(R.layout.dialog_signature, null)

        val pad = view.findViewById<SignaturePad>(R.id.signaturePad)
        val edtSignatureName = view.findViewById<EditText>(R.id.edtSignatureName)
        val btnCancel = view.findViewById<Button>(R.id.btnCancel)
        val btnSave = view.findViewById<Button>(R.id.btnSignature)
        val btnClose = view.findViewById<TextView>(R.id.btnClose)
        val btnClear = view.findViewById<View>(R.id.btnClear)

        // Prefers the passed name, then the name from an earlier save, then "". For example, a
        // null initialName with a saved "A" gives "A".
        draftPrintedName = initialName ?: signatureName ?: ""
        // Only carry over the signature we were handed. A dialog opened fresh must not
        // inherit whatever was drawn in a previous dialog this screen still remembers.
        if (initialBitmap == null) carriedSignature = null
        edtSignatureName?.setText(draftPrintedName)

        // Not cancelable, so back presses and outside taps do not close it; only its own buttons
        // do.
        val dialog = AlertDialog.Builder(this)
            .setView(view)
            .setCancelable(false)
            .create()

        // Hide keyboard when drawing
        pad.setOnTouchListener { _, _ ->
            edtSignatureName?.clearFocus()
            // Returning false at the end lets the pad still receive the stroke.
            val imm = getSystemService(
                Context.INPUT_METHOD_SERVICE
            ) as? InputMethodManager
            imm?.hideSoftInputFromWindow(pad.windowToken, 0)
            false
        }

        // Closes without saving anything.
        btnCancel?.setOnClickListener {
            dialog.dismiss()
        }

        // For SAVE button
        btnSave?.setOnClickListener {
            // The name is checked before the ink. Each failure shows an alert and keeps the dialog
            // open.
            val printedName = edtSignatureName?.text?.toString()?.trim() ?: ""
            when {
                printedName.isEmpty() -> {
                    showMandatoryAlert("", "Please provide printed name.")
                    edtSignatureName?.requestFocus()
                }
                !hasEnoughInk(pad) -> showMandatoryAlert("", "Please sign on in the white area.")
                else -> saveSignature(pad, dialog, printedName)
            }
        }
        btnClear?.setOnClickListener { pad.clear() }

        // Starts the close button in its empty-pad state before any ink is restored.
        refreshCloseButton(pad, btnClear, btnClose)

        pad.setOnSignedListener(object : SignaturePad.OnSignedListener {
            override fun onStartSigning() {}

            // Fresh strokes or a clear make the pad newer than the carried bitmap, so the carried
            // bitmap is dropped.
            override fun onSigned() {
                carriedSignature = null
                refreshCloseButton(pad, btnClear, btnClose)
            }

            override fun onClear() {
                carriedSignature = null
                refreshCloseButton(pad, btnClear, btnClose)
            }
        })

        // Acts as cancel when the pad is empty and as save otherwise. It uses the name the dialog
        // opened with.
        btnClose?.setOnClickListener {
            when {
                // Empty pad is not an error: just back out.
                pad.isEmpty -> dialog.dismiss()
                // Without a printed name, say what is missing.
                draftPrintedName.isBlank() -> Toast.makeText(
                    this,
                    "Please enter the printed name - turn the device to portrait to type it",
                    Toast.LENGTH_LONG
                ).show()
                // A signature of a single dot passes isEmpty but is not a signature.
                !hasEnoughInk(pad) -> showMandatoryAlert("", "Please sign on in the white area.")
                else -> saveSignature(pad, dialog, draftPrintedName.trim())
            }
        }

        // Dismiss listeners run after dismiss() returns, so during a rotation the new dialog may
        // already be stored by then. The equality check stops the old dialog from clearing the new
        // one's references.
        dialog.setOnDismissListener {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(pad.windowToken, 0)
            if (signatureDialog == dialog) {
                signatureDialog = null
                signatureDialogPad = null
                signatureDialogNameField = null
                // carriedSignature is kept here: a rotation dismisses the dialog through this same path.
            }
        }
        // The window is sized and its insets adjusted after show(), once the window exists.
        dialog.show()

        // Full-screen dialog; the keyboard must not resize it.
        dialog.window?.setLayout(
            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
            android.view.ViewGroup.LayoutParams.MATCH_PARENT
        )
        dialog.window?.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        // Removes the keyboard insets, so the pad does not shift when the keyboard opens.
        dialog.window?.decorView?.let { root ->
            ViewCompat.setOnApplyWindowInsetsListener(root) { v, insets ->
                ViewCompat.onApplyWindowInsets(v, WindowInsetsCompat.Builder(insets).setInsets(
                    WindowInsetsCompat.Type.ime(), Insets.NONE).build())
            }
        }
        // Stored only after show(), so these point at the visible dialog.
        signatureDialog = dialog
        signatureDialogPad = pad
        signatureDialogNameField = edtSignatureName

        // Wait for the pad to be laid out, then put the carried ink back down.
        if (initialBitmap != null) {
            // The bitmap is set inside post so that it runs after the pad has its size.
            pad.post {
                pad.setSignatureBitmap(initialBitmap)
                // Marks the restored bitmap as the ink to save, until a new stroke or a clear
                // drops it.
                carriedSignature = initialBitmap
                refreshCloseButton(pad, btnClear, btnClose)
            }
        }
    }

    /**
     * Writes the bitmap to the task's signature file, records the name and time, refreshes the
     * preview and closes the dialog. For an already closed task it also writes the signature to
     * the row at once.
     */
    private fun saveSignature(signaturePad: SignaturePad, dialog: AlertDialog, printedName: String) {
        // After a rotation the current pad holds nothing; the dialog carries the drawing.
        val bitmap = carriedSignature ?: signaturePad.signatureBitmap
        AppConstants.saveSignatureToFile(
            this,
            bitmap,
            objTask?.id.toString()
        )

        signatureName = printedName
        // Local time, to the second, in year-month-day hour:minute:second form.
        signatureTime = SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss",
            Locale.getDefault()
        ).format(Date())
        // Reloads the file reference so that the preview strip and runMandatoryChecks see the new
        // signature.
        fileSignature= AppConstants.getSignatureFile(this,objTask?.id.toString())
        // A task that is already closed gets the signature written to its row right away.
        if (isTaskClosed()) {
            saveLateSignature(printedName, signatureTime)
        }

        setPhotosSignature()
        dialog.dismiss()
    }

    /**
     * Dims the clear button to 40% opacity when the pad is empty, and styles the close button as
     * save or cancel.
     */
    private fun refreshCloseButton(pad: SignaturePad, btnClear: View?, btnClose: TextView?) {
        val hasInk = !pad.isEmpty
        btnClear?.alpha = if (hasInk) 1.0f else 0.4f
        // Tick when there is ink to keep, cross otherwise.
        btnClose?.text = if (hasInk) "\u2713" else "\u2715"
        btnClose?.setBackgroundResource(
            if (hasInk) R.drawable.bg_orange_10 else R.drawable.bg_white_t_10
        )
        btnClose?.setTextColor(
            ContextCompat.getColor(
                this,
                if (hasInk) R.color.white else R.color.primaryColor
            )
        )
    }

    /**
     * Acts only while a signature dialog is open. It takes the typed name, or the draft, and the
     * carried or drawn ink, where an empty pad gives none, then dismisses the dialog and opens a
     * new one.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val dialog = signatureDialog ?: return
        val name = signatureDialogNameField?.text?.toString() ?: draftPrintedName
        val ink = carriedSignature
            ?: signatureDialogPad?.let { if (it.isEmpty) null else it.signatureBitmap }
        dialog.dismiss()
        showSignatureDialog(name, ink)
    }

    /**
     * Item 0 picks the camera, and any other item picks the gallery.
     */
    private fun showChooser(taskCode: String, manager: PhotoPickerManager) {

        val options = arrayOf(
            "\uD83D\uDCF7 Camera",
            "\uD83D\uDDBC\uFE0F Gallery"
        )

        AlertDialog.Builder(this)
            .setTitle("Choose Source for Photo")
            .setItems(options) { _, which ->

                val source = if (which == 0) "camera" else "gallery"

                manager.pickPhoto(taskCode, source)
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Returns this task's photo files in number order. A missing directory or an unreadable
     * listing gives an empty list, and names whose number is 0 or does not match are left out. For
     * example, Task_12_002.jpg sorts as 2.
     */
    fun getTaskPictures(taskId: String): List<File> {

        val dir = File(saveDirectory)
        if (!dir.exists()) return emptyList()

        // The id is escaped so that its characters match literally.
        val regex = Regex("^Task_${Regex.escape(taskId)}_(\\d+)\\.jpg$", RegexOption.IGNORE_CASE)

        return dir.listFiles()
            ?.filter { file ->
                if (!file.isFile) return@filter false
                val n = regex.find(file.name)?.groupValues?.get(1)?.toIntOrNull() ?: 0
                n >= 1
            }
            // Sort by the photo number, so 10 comes after 2
            ?.sortedBy { file -> regex.find(file.name)?.groupValues?.get(1)?.toIntOrNull() ?: 0 }
            ?: emptyList()
    }
    /**
     * Same as getTaskPictures, but for files with the Load_ prefix.
     */
    fun getTaskLoadPictures(taskId: String): List<File> {

        val dir = File(saveDirectory)
        if (!dir.exists()) return emptyList()

        val regex = Regex("^Load_${Regex.escape(taskId)}_(\\d+)\\.jpg$", RegexOption.IGNORE_CASE)

        return dir.listFiles()
            ?.filter { file ->
                if (!file.isFile) return@filter false
                val n = regex.find(file.name)?.groupValues?.get(1)?.toIntOrNull() ?: 0
                n >= 1
            }
            // Sort by the photo number, so 10 comes after 2
            ?.sortedBy { file -> regex.find(file.name)?.groupValues?.get(1)?.toIntOrNull() ?: 0 }
            ?: emptyList()
    }
    /**
     * Deletes one numbered photo and moves every following photo down one number, so the numbers
     * stay continuous. It returns false, with nothing deleted, when the name does not match, the
     * photo was already sent, there is no parent directory or the delete fails.
     */
    private fun deletePhotoAndRenumber(
        file: File,
        filePrefix: String,
        taskCode: String,
        sentPhotos: Int
    ): Boolean {

        // Build exact regex for this task
        val pattern = Regex(
            "^${filePrefix}_${Regex.escape(taskCode)}_(\\d+)\\.jpg$",
            RegexOption.IGNORE_CASE
        )

        // Extract deleted index
        val deletedIndex =
            pattern.find(file.name)
                ?.groupValues
                ?.get(1)
                ?.toIntOrNull()
                ?: return false

        // Block deleting sent photos
        if (deletedIndex <= sentPhotos) {
            // For example, with 2 photos sent, numbers 1 and 2 are refused.
            return false
        }

        val parent = file.parentFile ?: return false

        // Delete clicked photo
        if (!file.delete()) {
            return false
        }

        // Example: with 001 to 004 on disk, deleting 002 renames 003 to 002 and 004 to 003, then
        // stops because 005 is absent.
        var currentIndex = deletedIndex + 1
        var fileToShift: File
        var shiftedFile: File

        // Rename following photos correctly
        while (true) {

            // Looks for the next file under its three-digit zero-padded name.
            fileToShift = File(
                parent,
                "${filePrefix}_${taskCode}_${String.format("%03d", currentIndex)}.jpg"
            )

            // Stop when no next file exists
            if (!fileToShift.exists()) {
                break
            }

            shiftedFile = File(
                parent,
                "${filePrefix}_${taskCode}_${String.format("%03d", currentIndex - 1)}.jpg"
            )

            // The rename result is not checked, and the loop moves on either way.
            fileToShift.renameTo(shiftedFile)

            currentIndex++
        }

        return true
    }
    /**
     * A photo can be deleted here when ALL of these are true:
     *
     * 1. Task is NOT dirty
     *
     * 2. Task is NOT locked
     *
     * 3. The photo comes AFTER the "already sent" count
     *    - Example:
     *      If 2 photos were already sent, only photos from position 3 onward are deletable
     */
    private fun canDeletePhoto(
        file: File,
        filePrefix: String,
        sentPhotos: Int
    ): Boolean {

        // Block if task already sent or locked
        if (objTask?.dirty == true || objTask?.locked == "1") {
            // A null dirty flag counts as not dirty, and only a locked value of exactly "1"
            // blocks.
            return false
        }

        // Build exact filename pattern for this task
        val pattern = Regex(
            "^${filePrefix}_${Regex.escape(objTask?.id.toString())}_(\\d+)\\.jpg$",
            RegexOption.IGNORE_CASE
        )

        // Extract index number from file name
        val photoNumber =
            pattern.find(file.name)
                ?.groupValues
                ?.get(1)
                ?.toIntOrNull()
                ?: return false

        // Allow only new photos (after sent count)
        return photoNumber > sentPhotos
    }

    /** A task counts as closed once it has a final status. */
    fun isTaskClosed(): Boolean {
        // Reads the task's stored status, not the radio currently checked.
        return when (objTask?.status) {
            "S", "P", "F" -> true
            else -> false
        }
    }

    /**
     * Saves a signature added after the task had already been closed, and marks the task
     * dirty so the next sync sends it.
     */
    private fun saveLateSignature(printedName: String, time: String?) {
        // Does nothing without a task. The database writes run in a coroutine, so the toast
        // appears after they finish.
        val task = objTask ?: return
        lifecycleScope.launch {
            db.taskDao().updateTaskSignature(task.id, printedName, time)
            // Keeps the task's stored picture count when it has one. Otherwise it uses the current
            // photo count.
            db.taskDao().markTaskAsDirtyPictures(task.id, task.pictures ?: photoList.size.toString())
            // Updates the in-memory task to match the row, so later checks in this screen see it
            // as dirty.
            objTask = task.copy(signature = printedName, signaturetime = time,
                signaturesent = false, dirty2 = true, dirty = true)
            AppConstants.toastMessage(this@TasksCloseActivity, "Signature added - it will be sent on the next sync.")
        }
    }

    /**
     * Deletes the signature file and blanks the name and time to "". Because "" is non-null, a
     * later saveClosedTask stores "" instead of the old signature.
     */
    private fun confirmDeleteSignature() {
        AlertDialog.Builder(this)
            .setTitle("Delete Signature")
            .setMessage("Delete the customer's signature?")
            .setPositiveButton("Delete") { _, _ ->
                AppConstants.getSignatureFile(this, objTask?.id.toString())?.delete()
                signatureName = ""
                signatureTime = ""
                carriedSignature = null
                setPhotosSignature()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * The result of deletePhotoAndRenumber is not used. The strip is rescanned in either case, so
     * it shows what is actually on disk.
     */
    private fun confirmDeletePhoto(file: File, filePrefix: String , sentPhotos: Int) {
        AlertDialog.Builder(this)
            .setTitle("Delete Photo")
            .setMessage("Delete this photo?")
            .setPositiveButton("Delete") { _, _ ->
                deletePhotoAndRenumber(file,filePrefix,objTask?.id.toString(),sentPhotos)
                setPhotosSignature()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

}
