/*
 * Shows one delivery task's details with a map marker, and lets the driver call or text the
 * customer or start navigation to them. onCreate binds the views and settles the task in the
 * shared companion field objTask. It loads the task from the database when the intent names a
 * different id, lets SessionState restore or remember it, then fills the screen through
 * setTaskData. onMapReady places the marker once the map fragment delivers its map. Calls and SMS
 * follow the same chain: collect the numbers, let the user choose and confirm, check the
 * permission, park the pending values in fields, and resume in the permission callback. Call
 * attempts and successfully sent SMS are written as route events.
 */
package com.albelor.isapdriver.activities

import android.Manifest
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.telephony.SmsManager
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.lifecycle.lifecycleScope

import com.example.isapscanner.utils.AppConstants
import com.example.isapscanner.utils.AppPreference
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.albelor.isapdriver.ISAPApplication
import com.albelor.isapdriver.R

import databaseHelper.AppDatabase
import databaseHelper.routeEventsManagement.RouteEventRecorder
import databaseHelper.tasksManagement.TaskEntity

import helper.FlagIcons
import helper.NavTarget
import helper.PhoneNumbers
import helper.SessionState
import helper.TaskDisplay
import helper.TaskNotes
import helper.TaskStatusView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Implements OnMapReadyCallback so the map fragment can hand its GoogleMap to onMapReady; both
 * that method and setTaskData read the task from objTask.
 */
class TasksDetailsActivity : AppCompatActivity(), OnMapReadyCallback {

    private lateinit var linBack: LinearLayout
    private lateinit var txtHeaderTitle: TextView
    private lateinit var txtNext: TextView
    private lateinit var relativeProgress: RelativeLayout

    // Header info
    private lateinit var tvDocument: TextView
    private lateinit var tvRoute: TextView
    private lateinit var tvTaskId: TextView
    private lateinit var tvSequence: TextView
    private lateinit var tvSubject: TextView
    private lateinit var tvPerson: TextView
    private lateinit var tvDetailPhone: TextView
    private lateinit var tvAddress: TextView
    private lateinit var tvZipCode: TextView
    private lateinit var tvDone: TextView

    // Status row under the header, shared with the flag
    private lateinit var tvStatusLine: TextView
    private lateinit var ivFlag: ImageView
    private lateinit var rowStatusFlag: View
    // Delivery details
    private lateinit var tvDueDate: TextView
    private lateinit var tvTimeSlot: TextView
    private lateinit var cardRemarks: View
    private lateinit var tvRemarks: TextView

    // Service level
    private lateinit var rowServiceLevel: View
    private lateinit var tvServiceLevel: TextView

    private lateinit var imgPhoneCall: ImageView
    private lateinit var imgLocation: ImageView
    private lateinit var imgSMS: ImageView
    /**
     * Set in onCreate before any click listener is attached; used for the SMS templates and for
     * route event logging.
     */
    private lateinit var db: AppDatabase
    /**
     * Assigned only in onMapReady and read only there.
     */
    private lateinit var googleMap: GoogleMap
    companion object {
        /**
         * Shared by every instance of this screen and kept after it closes; onCreate queries the
         * database only when the intent's taskId differs from the id held here, so a task already
         * held here is reused as is.
         */
        var objTask: TaskEntity? = null
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_details)
        AppConstants.setStatusBar(this)

        linBack = findViewById(R.id.linBack)
        txtHeaderTitle = findViewById(R.id.txtHeaderTitle)
        txtNext = findViewById(R.id.txtNext)
        relativeProgress = findViewById(R.id.relativeProgress)

        tvDocument = findViewById(R.id.tvDocNum)
        tvRoute = findViewById(R.id.tvRoute)
        tvTaskId = findViewById(R.id.tvTaskId)
        tvSequence = findViewById(R.id.tvRouteStop)
        tvSubject = findViewById(R.id.tvSubject)
        tvPerson = findViewById(R.id.tvPerson)
        tvDetailPhone = findViewById(R.id.tvDetailPhone)
        tvAddress = findViewById(R.id.tvAddress)
        tvZipCode = findViewById(R.id.tvZipCode)
        tvDone = findViewById(R.id.tvDone)
        tvStatusLine = findViewById(R.id.tvStatusLine)
        ivFlag = findViewById(R.id.ivFlag)
        rowStatusFlag = findViewById(R.id.rowStatusFlag)
        tvDueDate = findViewById(R.id.tvDueDate)
        tvTimeSlot = findViewById(R.id.tvTimeSlot)
        cardRemarks = findViewById(R.id.cardRemarks)
        tvRemarks = findViewById(R.id.tvRemarks)
        rowServiceLevel = findViewById(R.id.rowServiceLevel)
        tvServiceLevel = findViewById(R.id.tvServiceLevel)

        imgPhoneCall = findViewById(R.id.imgPhoneCall)
        imgLocation = findViewById(R.id.imgLocation)
        imgSMS = findViewById(R.id.imgSMS)

        // getMapAsync returns at once; the map arrives later through onMapReady.
        val mapFragment = supportFragmentManager.findFragmentById(R.id.googleMap) as SupportMapFragment
        mapFragment.getMapAsync(this)
        db = AppDatabase.getDatabase(this)
        val taskId = intent.getStringExtra("taskId")
        // Example: arriving with taskId "T2" while objTask holds "T1" runs the query; arriving
        // with "T1" again skips it; with no extra, whatever objTask holds is kept. runBlocking
        // waits for the IO query so the views below are filled from the loaded task.
        if (taskId != null && objTask?.id != taskId) {
            objTask = runBlocking(Dispatchers.IO) {
                db.taskDao().getTaskById(taskId)
            }
        }

        // Fall back to the remembered task, then remember the current one.
        objTask = SessionState.taskOrRestore(this, objTask)
        objTask?.id?.let { SessionState.rememberTask(this, it) }

        // Back button
        linBack.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        imgPhoneCall.setOnClickListener { onCallClicked() }

        imgLocation.setOnClickListener { openDirections() }

        txtNext.setOnClickListener {
            // Hands the task to the lines screen through its companion field, not through the
            // intent.
            LinesListActivity.objTask = objTask
            val intent = Intent(this, LinesListActivity::class.java)
            startActivity(intent)
        }

        imgSMS.setOnClickListener { onSmsClicked() }

        // Must run after the view lookups above and after objTask has been settled, since it reads
        // both.
        setTaskData()
    }

    // ── SMS ────────────────────────────────────────────────────────────────

    // Picks the recipient from the task's mobile/phone numbers; with more than
    // one distinct number the user chooses which one to text.
    private fun onSmsClicked() {
        // Mobile is listed before phone, so it comes first in the chooser. Trimming happens before
        // distinct, so " 0123" and "0123" count as one number. Blanks are dropped afterwards: with
        // both null the list becomes ["", ""], then [""], then empty, which shows the toast.
        val candidates = listOf(objTask?.mobile, objTask?.phone)
            .map { it?.trim().orEmpty() }
            .distinct()
            .filter { it.isNotEmpty() }

        when (candidates.size) {
            0 -> AppConstants.toastMessage(this, "Mobile Number not available.")
            1 -> showSmsActionSheet(candidates[0])
            else -> {
                // Multiple numbers: choose which recipient
                AlertDialog.Builder(this)
                    .setTitle("Text: ${objTask?.person.orEmpty()}")
                    .setItems(candidates.toTypedArray()) { _, which ->
                        showSmsActionSheet(candidates[which])
                    }
                    .setNegativeButton("Cancel", null)
                    .show()
            }
        }
    }

    // Shows template options, then an editable compose dialog
    private fun showSmsActionSheet(phone: String) {
        // Launched in lifecycleScope, so the coroutine is cancelled together with the activity and
        // no dialog appears after that.
        lifecycleScope.launch {
            val templates = db.settingDao()
                .getSettingsByCodePrefix("kTextMessage")
                .map { setting ->
                    val label = setting.name?.takeIf { it.isNotBlank() }
                        ?: setting.value ?: setting.code
                    label to setting.value
                }

            // options and templateBodies stay index-aligned so the tapped idx picks the matching
            // body; the appended Custom entry pairs with null, which opens the compose dialog
            // empty.
            val options = templates.map { it.first }.toMutableList()
            val templateBodies = templates.map { it.second }.toMutableList()
            options.add("Custom")
            templateBodies.add(null)

            AlertDialog.Builder(this@TasksDetailsActivity)
                .setTitle("Message")
                .setItems(options.toTypedArray<CharSequence>()) { _, idx ->
                    showComposeSmsDialog(phone, templateBodies[idx])
                }
                .setNegativeButton("Cancel", null)
                .show()
        }
    }

    // Shows the editable compose dialog and sends via SmsManager
    private fun showComposeSmsDialog(phone: String, prefilled: String?) {
        // Placeholders are replaced as literal text, and a null template yields empty text.
        // Example: "Hi %shipname%, %drivername% here" with person "A" and username "B" becomes "Hi
        // A, B here".
        val prefillText = prefilled
            ?.replace("%shipname%", objTask?.person.orEmpty())
            ?.replace("%drivername%", driverName().orEmpty())
            .orEmpty()

        val editText = EditText(this).apply {
            setText(prefillText)
            setSelection(text.length)   // cursor at end
            minLines = 3                // give the user room to see the message
            // Converts 16dp to pixels for the screen density, e.g. 16 × 2.0 = 32 px on every side.
            val pad = (16 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad, pad, pad)
        }

        AlertDialog.Builder(this)
            .setTitle("Send SMS to $phone")
            .setView(editText)
            .setPositiveButton("Send") { _, _ ->
                val message = editText.text.toString()
                // AlertDialog dismisses itself after a button listener runs, so the dialog closes
                // even on this early return.
                if (message.isBlank()) {
                    AppConstants.toastMessage(this, "Please enter a message.")
                    return@setPositiveButton
                }

                if (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS)
                    == PackageManager.PERMISSION_GRANTED
                ) {
                    sendSmsNow(phone, message)
                } else {
                    // The permission result arrives later in smsPermissionLauncher's callback,
                    // which reads these two fields back.
                    pendingSmsPhone = phone
                    pendingSmsMessage = message
                    smsPermissionLauncher.launch(Manifest.permission.SEND_SMS)
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Together with pendingSmsMessage, holds the SMS that waits on the SEND_SMS result; the
     * callback clears both whatever the result.
     */
    private var pendingSmsPhone: String? = null
    private var pendingSmsMessage: String? = null

    /**
     * Registered as a field initialiser, since registerForActivityResult must be called before the
     * activity starts. A grant that finds no parked values sends nothing and shows no toast.
     */
    private val smsPermissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        val phone = pendingSmsPhone
        val message = pendingSmsMessage
        pendingSmsPhone = null
        pendingSmsMessage = null
        if (isGranted && phone != null && message != null) {
            sendSmsNow(phone, message)
        } else if (!isGranted) {
            AppConstants.toastMessage(this, "SMS permission is required to send messages.")
        }
    }

    // Two-step send:
    //   1. sendTextMessage/sendMultipartTextMessage hands the message over for sending.
    //   2. A PendingIntent callback reports whether each part was sent
    //      (Activity.RESULT_OK) or failed; a single Ok/Error alert is shown
    //      once all parts have reported.
    // For multipart messages (long SMS split across several parts by
    // divideMessage), every part must individually succeed before we report OK.
    private fun sendSmsNow(phone: String, message: String) {
        try {
            val smsManager = SmsManager.getDefault()
            val parts = smsManager.divideMessage(message)
            // The nanoTime suffix gives each send its own action, so this receiver counts only the
            // broadcasts for this message.
            val action = "${packageName}.SMS_SENT.${System.nanoTime()}"
            // Builds one PendingIntent per part. The part index is the request code, which keeps
            // the PendingIntents distinct although their Intents are equal; three parts use codes
            // 0, 1 and 2.
            val pendingIntents = ArrayList(parts.indices.map { index ->
                PendingIntent.getBroadcast(
                    this,
                    index,
                    Intent(action).setPackage(packageName),
                    PendingIntent.FLAG_IMMUTABLE
                )
            })

            // The receiver captures and updates these counters. Example: three parts where the
            // second fails set anyFailure to true; after the third broadcast remainingParts
            // reaches 0 and a single failure is reported.
            var remainingParts = parts.size
            var anyFailure = false
            // Registered on the application context, so results still arrive and are logged after
            // the activity has closed.
            val appContext = applicationContext
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    if (resultCode != android.app.Activity.RESULT_OK) anyFailure = true
                    remainingParts--
                    if (remainingParts > 0) return
                    // Unregisters once the last part has reported, then reports one combined
                    // result.
                    appContext.unregisterReceiver(this)
                    onSmsResult(sent = !anyFailure, message)
                }
            }
            // The sent-status broadcasts are addressed to this package only,
            // so the receiver is not exported to other apps.
            ContextCompat.registerReceiver(
                appContext, receiver, IntentFilter(action),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )

            // When divideMessage leaves one part, sendTextMessage sends the original text with the
            // single PendingIntent.
            if (parts.size > 1) {
                smsManager.sendMultipartTextMessage(phone, null, parts, pendingIntents, null)
            } else {
                smsManager.sendTextMessage(phone, null, message, pendingIntents[0], null)
            }
        } catch (e: Exception) {
            // Sending could not be started, so report failure right away.
            onSmsResult(sent = false, message = message)
        }
    }

    /**
     * Logs before the finishing check, so a sent SMS is recorded even when the screen is gone;
     * only the alert is skipped then.
     */
    private fun onSmsResult(sent: Boolean, message: String) {
        if (sent) logRouteEvent("SMS", message)
        if (isFinishing || isDestroyed) return
        AlertDialog.Builder(this)
            .setTitle(if (sent) "OK" else "Error")
            .setMessage(if (sent) "Message sent." else "Failed to send the message.")
            .setPositiveButton("Ok", null)
            .show()
    }

    /**
     * Expects latlng to hold latitude and longitude separated by one space, e.g. "51.5 -0.12"
     * gives LatLng(51.5, -0.12). A missing or non-numeric value, or a double space such as "51.5
     * -0.12" (whose second piece is empty), leaves the map with no marker and no camera move.
     */
    override fun onMapReady(googleMaps: GoogleMap) {
        googleMap = googleMaps

        val latLngStr = objTask?.latlng ?: return
        val coords = latLngStr.split(" ")
        if (coords.size < 2) return

        val lat = coords[0].toDoubleOrNull() ?: return
        val lng = coords[1].toDoubleOrNull() ?: return
        val location = LatLng(lat, lng)

        googleMap.addMarker(
            MarkerOptions().position(location)
                .title("${objTask?.address1} ${objTask?.address2}")
        )
        // Animates to the marker at zoom level 15.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 15f))
    }

    /**
     * Opens directions to the current task in the best way available.
     *
     * The destination comes from the task's coordinates or address. Tries a
     * sequence of intents until one of them can be started.
     */
    private fun openDirections() {
        // A null result means no destination could be built from these fields, and the toast below
        // is shown.
        val destination = NavTarget.destination(
            objTask?.latlng, objTask?.address1, objTask?.city, objTask?.zipcode
        )
        if (destination == null) {
            AppConstants.toastMessage(this, "Location not available.")
            return
        }

        // Encoded once and shared by all three URIs, so spaces and commas in an address are kept
        // as query text.
        val encoded = Uri.encode(destination)

        // 1) Turn-by-turn navigation straight into Google Maps.
        val navigation = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("google.navigation:q=$encoded&mode=d")
        ).setPackage("com.google.android.apps.maps")

        // 2+3) Generic map-point handoffs for other installed maps.
        val mapPoint = Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=$encoded"))
        val web = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://www.google.com/maps/dir/?api=1&destination=$encoded&travelmode=driving")
        )

        // Try each strategy in order, stopping at the first one that starts;
        // if no activity handles it, the next strategy is used.
        for (intent in listOf(navigation, mapPoint, web)) {
            try {
                startActivity(intent)
                return
            } catch (e: ActivityNotFoundException) {
                // Try the next strategy
            }
        }
        // Reached only when all three intents threw ActivityNotFoundException.
        AppConstants.toastMessage(this, "No maps app is available on this phone.")
    }

    /**
     * Public, but reads only the companion objTask; with no task loaded it does nothing, and the
     * layout keeps its default texts.
     */
    fun setTaskData() {
        if (objTask != null) {

            // Header info
            txtHeaderTitle.text = objTask?.person
            tvDocument.text = objTask?.docnum
            tvRoute.text = objTask?.route
            tvTaskId.text = objTask?.id
            // Shows the sequence with a leading #, e.g. 4 becomes "#4".
            tvSequence.text = "#${objTask?.sequence}"
            tvSubject.text = objTask?.subject

            // Header + subject take the colour of the task's document type;
            // the rest of the screen keeps the app's standard look.
            val headerColor = TaskDisplay.detailsDocColour(objTask?.type)
            TaskStatusView.applyHeaderColour(tvDocument, headerColor)
            TaskStatusView.applyHeaderColour(tvSubject, headerColor)
            tvPerson.text = objTask?.person

            // Phones
            val phones = TaskDisplay.phones(objTask?.phone, objTask?.mobile)
            // Empty values are shown as "-" here and in several fields below.
            tvDetailPhone.text = phones.ifEmpty { "-" }

            // Address, without the postcode (shown in its own field)
            val address = TaskDisplay.address(
                objTask?.address1, objTask?.address2, objTask?.city, objTask?.zipcode,
                withPostcode = false
            )
            tvAddress.text = address.ifEmpty { "-" }

            // Plus signs in the stored postcode are shown as spaces, e.g. "AB1+2CD" becomes "AB1
            // 2CD".
            tvZipCode.text = objTask?.zipcode?.replace("+", " ")
            // Only the exact string "1" shows Yes; "0", "" or any other value shows No. The !!
            // sits inside the null check above.
            tvDone.text =
                if (objTask!!.done == "1") "Yes"
                else "No"

            // Status line shows the stored task status together with the
            // reason's display text, and the flag image comes from the stored flag.
            lifecycleScope.launch {
                val status = objTask?.status
                val reasonText =
                    AppConstants.reasonDisplayText(AppDatabase.getDatabase(this@TasksDetailsActivity), objTask?.reason)
                TaskStatusView.showStatusLine(tvStatusLine, status, reasonText)

                val flagRes = FlagIcons.drawable(objTask?.flag)
                if (flagRes != null) {
                    ivFlag.setImageResource(flagRes)
                    ivFlag.visibility = View.VISIBLE
                } else {
                    ivFlag.visibility = View.GONE
                }
                // Show the status/flag row only when there is something to show
                rowStatusFlag.visibility =
                    if (flagRes != null || tvStatusLine.visibility == View.VISIBLE) View.VISIBLE else View.GONE
            }

            // Due date
            val due = AppConstants.formatDueDate(objTask?.due)
            tvDueDate.text = due.ifEmpty { "-" }

            // Time slot (shown as saved)
            val slot = objTask?.timeslot?.trim().orEmpty()
            tvTimeSlot.text = slot.ifEmpty { "-" }

            // Remarks (hidden when the task has none)
            val remarks = TaskNotes.remarks(objTask?.remarks)
            tvRemarks.text = remarks
            cardRemarks.visibility = if (remarks.isEmpty()) View.GONE else View.VISIBLE

            // Service level: normal in black, anything else in red
            val serviceLevel = objTask?.servicelevel?.trim().orEmpty()
            // The trimmed value drives the text, the colour check and the row visibility, so a
            // value made only of spaces hides the row.
            tvServiceLevel.text = serviceLevel
            tvServiceLevel.setTextColor(
                ContextCompat.getColor(
                    this,
                    if (TaskNotes.isNormalServiceLevel(serviceLevel)) R.color.black else R.color.colorRed
                )
            )
            rowServiceLevel.visibility = if (serviceLevel.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    /**
     * Prefers the application's current route id; it falls back to the task's own route when the
     * application is not an ISAPApplication or has no route set.
     */
    private fun currentRouteId(): String? =
        (application as? ISAPApplication)?.currentRouteId ?: objTask?.route

    /**
     * Username saved in preferences; it fills %drivername% in SMS templates and appears in the
     * call event comment.
     */
    private fun driverName(): String? =
        AppPreference.getStringPreference(this, AppPreference.username)

    /**
     * Number that waits on the CALL_PHONE result; it has already passed through
     * PhoneNumbers.forDialing.
     */
    private var pendingCallNumber: String? = null

    // Launches the Android system permission-grant dialog for CALL_PHONE.
    // The launcher is registered up front and launched only when the user
    // actually tries to place a call.
    private val callPermissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        val number = pendingCallNumber
        // Cleared before use, so a later result cannot redial an old number.
        pendingCallNumber = null
        if (isGranted && number != null) {
            // On a grant, placeCall runs again and now passes the permission check.
            placeCall(number)
        } else if (!isGranted) {
            AppConstants.toastMessage(this, "Call permission is required to make calls.")
        }
    }

    private fun onCallClicked() {
        // Blank numbers are dropped, and the rest are compared untrimmed for distinct; mobile
        // comes first, then phone.
        val candidates = listOf(
            objTask?.mobile?.takeIf { it.isNotBlank() },
            objTask?.phone?.takeIf { it.isNotBlank() }
        ).filterNotNull().distinct()

        when (candidates.size) {
            0 -> AppConstants.toastMessage(this, "Mobile Number not available.")
            1 -> confirmCall(candidates[0])
            else -> AlertDialog.Builder(this)
                .setTitle("Call: ${objTask?.person.orEmpty()}")
                .setItems(candidates.toTypedArray()) { _, which ->
                    confirmCall(candidates[which])
                }
                .setNegativeButton("Cancel", null)
                .show()
        }
    }

    /**
     * Each call started from the phone icon passes through this confirmation before placeCall.
     */
    private fun confirmCall(number: String) {
        AlertDialog.Builder(this)
            .setTitle("Call")
            .setMessage(number)
            .setPositiveButton("Call") { _, _ -> placeCall(number) }
            .setNegativeButton("Cancel", null)
            .show()
    }

    // Places the call directly via ACTION_CALL once CALL_PHONE permission is
    // granted; otherwise asks for the permission first.
    private fun placeCall(rawNumber: String) {
        // PhoneNumbers.forDialing formats the number; both the parked number and the tel: URI use
        // this formatted value.
        val number = PhoneNumbers.forDialing(rawNumber)

        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CALL_PHONE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            pendingCallNumber = number
            callPermissionLauncher.launch(Manifest.permission.CALL_PHONE)
            return
        }

        val intent = Intent(Intent.ACTION_CALL, "tel:$number".toUri())
        // This check runs only after the permission is held. Without telephony, or with no
        // activity for ACTION_CALL, a toast is shown and no event is logged.
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY) ||
            intent.resolveActivity(packageManager) == null
        ) {
            AppConstants.toastMessage(this, "Call facility is not available!!!")
            return
        }

        // Logged before startActivity, so the event records the attempt, not whether the call
        // connected.
        logRouteEvent("CALL", "Calling:$number  attempt made by ${driverName()}")
        startActivity(intent)
    }

    /** Logs a call/SMS attempt for history/audit purposes, off the main thread. */
    private fun logRouteEvent(eventType: String, comment: String) {
        // The task id and route id are read before launching, so the coroutine records the values
        // from the moment of the event even if objTask changes later.
        val taskId = objTask?.id
        val routeId = currentRouteId()
        // Runs outside lifecycleScope, so an SMS status that arrives after the activity is
        // destroyed is still recorded.
        CoroutineScope(Dispatchers.IO).launch {
            RouteEventRecorder.record(
                db,
                route = routeId,
                type = eventType,
                comment = comment,
                task = taskId
            )
        }
    }
}
