package com.albelor.isapdriver.activities

import adapters.TasksListAdapter
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.example.isapscanner.utils.AppConstants
import com.example.isapscanner.utils.AppPreference
import com.albelor.isapdriver.ISAPApplication
import com.albelor.isapdriver.R
import databaseHelper.AppDatabase
import databaseHelper.routesManagement.RouteEntity
import databaseHelper.syncManagement.DataDownloader
import databaseHelper.syncManagement.SyncManager
import databaseHelper.syncManagement.SyncNotifications
import databaseHelper.syncManagement.SyncRepository
import databaseHelper.tasksManagement.TaskEntity
import helper.LogOffMessage
import helper.RouteSurvey
import helper.ServerClock
import helper.ServerClockStore
import helper.SessionState
import helper.TaskListNote
import helper.TaskStatus
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class TasksListActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "TasksListActivity"
        var objRoute: RouteEntity? = null
    }

    var arrTasksList: List<TaskEntity> = emptyList()

// All screen views.
    private lateinit var txtRouteId: TextView
    private lateinit var txtNumberPlate: TextView
    private lateinit var txtDirection: TextView
    private lateinit var txtDriver: TextView
    lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var recyclerTasks: RecyclerView
    lateinit var relativeProgress: RelativeLayout
    private lateinit var tvProgressMessage: TextView
    private lateinit var relativeErrorLayout: RelativeLayout
    private lateinit var txtRouteMessage: TextView
    private lateinit var adapterTasks: TasksListAdapter
    // Survey button: START before the route has started, STOP once it
    // has.
    private lateinit var btnRouteAction: Button
    // Banner shown when not all of this route's tasks have downloaded;
    // tapping it offers a re-sync.
    private lateinit var txtMissingTasks: TextView
    // Note above the list, worded by TaskListNote.
    private lateinit var txtListNote: TextView
    // The OPEN / ALL switch controlling which tasks the list shows.
    lateinit var switchFilter: Switch
    // Reads "OPEN" or "ALL" beside the switch so the filter state is
    // obvious — a toggle with no label is easy to misread.
    private lateinit var txtFilterLabel: TextView
    var isSearchVisible = false
    private lateinit var imageSearch: ImageView
    private lateinit var imageResync: ImageView
    private lateinit var edtSearch: EditText
    private lateinit var txtHeaderTitle: TextView
    private lateinit var imageLogout: ImageView
    private lateinit var db: AppDatabase

//------------------------------------------------------------------------------
    fun setRouteData() {
    	// Function called during the start of loading this screen to set the route data.
//------------------------------------------------------------------------------
        // Show the "Current Route:" banner.
        val routeIdText = objRoute?.id ?: "Unknown"
        txtRouteMessage.text = "Current Route: $routeIdText"
        txtRouteMessage.alpha = 1f
        txtRouteMessage.visibility = View.VISIBLE
        // Start fading out after 2 s.
        txtRouteMessage.animate()
            .setStartDelay(2000)      // 2 seconds delay
            .setDuration(1000)        // 1 second fade
            .alpha(0f)
            .withEndAction {
                txtRouteMessage.visibility = View.GONE
            }
            .start()
        txtRouteId.text = objRoute?.id
        // remember this route so a relaunch after app death resumes it
        SessionState.rememberRoute(this, objRoute?.id)
        txtNumberPlate.text = objRoute?.numberplate
        txtDirection.text = objRoute?.direction
        txtDriver.text = objRoute?.driver
        updateRouteActionButton()
        loadUncompletedTasks()
    }

//------------------------------------------------------------------------------
    override fun onResume() {
//------------------------------------------------------------------------------
        super.onResume()
        // Runs on every return to this screen, because the route status and the downloaded task
        // count may have changed while another screen was in front.
        updateRouteActionButton()
        checkRouteCompleteness()
    }

//------------------------------------------------------------------------------
    private fun updateRouteActionButton() {
// Write the correct label on the route button based on the route status.
//------------------------------------------------------------------------------
// STOP opens the Survey screen; START first runs in a coroutine.
        val isRouteStarted = objRoute?.status == "P"
        // A label is set at once from the state alone. The coroutine below may replace it once the
        // settings row has been read.
        btnRouteAction.text = RouteSurvey.buttonLabel(isRouteStarted, null)
        // Label from the downloaded settings, if there is one.
        lifecycleScope.launch {
            val settingLabel = db.settingDao().getValue(
                if (isRouteStarted) "lRouteSTOP" else "lRouteSTART")
            btnRouteAction.text = RouteSurvey.buttonLabel(
                isRouteStarted, settingLabel)
        }
        // The listener captures isRouteStarted as it was when this method ran. Every call replaces
        // the listener, so onResume and applyRefreshResult keep it in step with the route status.
        btnRouteAction.setOnClickListener {
            if (isRouteStarted) {
                openSurvey(SurveyActivity.MODE_STOP)
            } else {
                // Asks first when the route's tasks have not all downloaded.
                lifecycleScope.launch { checkRouteCompleteness(this@TasksListActivity) }
            }
        }
    }

//------------------------------------------------------------------------------
    internal fun openSurvey(mode: String) {
        val intent = Intent(this, SurveyActivity::class.java)
        intent.putExtra(SurveyActivity.EXTRA_MODE, mode)
        startActivity(intent)
    }

//------------------------------------------------------------------------------
    private fun checkRouteCompleteness() {
    	//Tell the driver when this route is missing work, and offer the
        // way to bring it in.  Silent when nothing is missing.
//------------------------------------------------------------------------------
        val routeId = objRoute?.id ?: return
        lifecycleScope.launch {
            // check returns null when nothing is missing. Otherwise the banner reads, for example,
            // "Only 7 of 10 tasks…" for downloaded 7 and expected 10.
            val gap = DataDownloader(this@TasksListActivity).check(routeId)
            if (gap == null) {
                txtMissingTasks.visibility = View.GONE
            } else {
                txtMissingTasks.text =
                    "Only ${gap.downloaded} of ${gap.expected} tasks for " +
                    "this route have downloaded. Tap to re-sync."
                txtMissingTasks.visibility = View.VISIBLE
            }
        }
    }

//------------------------------------------------------------------------------
    internal fun applyRefreshResult(result: DataDownloader.Result) {
        // Show the result of a download: reload the route and the list,
        // redraw the banner and report any cancellation.
//------------------------------------------------------------------------------
        val routeId = objRoute?.id ?: return
        lifecycleScope.launch {
            // If the route row is no longer found, the in-memory route is kept as it was rather
            // than set to null.
            db.routeDao().getRouteById(routeId)?.let { objRoute = it }
            txtDriver.text = objRoute?.driver
            updateRouteActionButton()
            // The reload follows the switch, so the driver stays on whichever list they were
            // viewing.
            if (switchFilter.isChecked) loadCompletedTasks() else loadUncompletedTasks()
            checkRouteCompleteness()

            // The reload and banner refresh above always run; only the dialog is skipped when
            // nothing was cancelled.
            if (result.cancelledTasks.isEmpty() && result.cancelledLines.isEmpty()) return@launch
            val message = StringBuilder()
            result.cancelledTasks.forEach {
                message.append("One of the tasks from the current route has been " +
                    "cancelled!\n(${it.route}/${it.sequence})\n\n")
            }
            if (result.cancelledLines.isNotEmpty()) {
                message.append("${result.cancelledLines.size} line(s) on this " +
                    "route were cancelled by the office.")
            }
            AlertDialog.Builder(this@TasksListActivity)
                .setTitle(if (result.cancelledTasks.isNotEmpty()) "Task Cancelled" else "Line Cancelled")
                .setMessage(message.toString().trim())
                .setPositiveButton("OK", null)
                .show()
        }
    }

//------------------------------------------------------------------------------
    private fun confirmForceResync() {
        // Ask before downloading this route's tasks and lines again.
//------------------------------------------------------------------------------
        AlertDialog.Builder(this)
            .setTitle("Force re-sync")
            .setMessage("Download this route's tasks and lines from the " +
                "server again? Anything you have completed but not yet sent " +
                "stays on this device and is uploaded as normal.")
            .setPositiveButton("Re-sync") { _, _ -> performForceResync() }
            .setNegativeButton("Cancel", null)
            .show()
    }

//------------------------------------------------------------------------------
    internal fun performForceResync() {
        val routeId = objRoute?.id ?: run {
            AppConstants.toastMessage(this, "No route selected.")
            return
        }
        relativeProgress.visibility = View.VISIBLE
        lifecycleScope.launch {
            SyncNotifications.requestManualSync()   // let work drain first
            // Falls back to the stored login name when the route carries no driver.
            val username = objRoute?.driver
                ?: AppPreference.getStringPreference(this@TasksListActivity, AppPreference.username)
            val result = DataDownloader(this@TasksListActivity).forceResync(routeId, username)
            // The cover is hidden before the result is checked, so it clears on both the failure
            // and success paths.
            relativeProgress.visibility = View.GONE
            if (!result.ok) {
                AlertDialog.Builder(this@TasksListActivity)
                    .setTitle("Re-sync failed")
                    .setMessage(result.message ?: "The tasks could not be " +
                        "downloaded. Please try again.")
                    .setPositiveButton("Ok", null)
                    .show()
                return@launch
            }
            // applyRefreshResult launches its own coroutine, so this toast can appear before the
            // list has finished reloading.
            applyRefreshResult(result)
            AppConstants.toastMessage(this@TasksListActivity,
                "Re-sync complete: ${result.tasksReceived} tasks, " +
                "${result.linesReceived} lines")
        }
    }

//------------------------------------------------------------------------------
    private fun logout() {
// Unsent work is sent first, with the driver kept here until it is
        // done; if some still remains, the driver is told and stays.
//------------------------------------------------------------------------------
        lifecycleScope.launch {
            val repo = SyncRepository(this@TasksListActivity)
            if (repo.isThereDirtyData()) {
                // The driver is waiting: keep them here until the work is
                // away.
                relativeProgress.setBackgroundColor(0xF2FFFFFF.toInt())
                relativeProgress.isClickable = true          // taps don't reach behind the cover
                tvProgressMessage.text =
                    "Sending your work to the office…\nPlease wait. You will be logged off when it has been sent."
                tvProgressMessage.visibility = View.VISIBLE
                relativeProgress.visibility = View.VISIBLE
                val app = application as? ISAPApplication
                val syncManager = app?.syncManager ?: SyncManager(applicationContext)
                // Lift any refresh hold while sending; it is restored
                // afterwards.
                val savedHold = syncManager.holdRefresh
                syncManager.holdRefresh = false
                try {
                    // Waits at most 60,000 ms (60 s). On timeout it returns null, and the
                    // dirty-data check below decides what happens next.
                    withTimeoutOrNull(60_000) { syncAndWaitForLogout(syncManager) }
                } finally {
                    // Restored in finally, so the hold is put back even if the wait is cancelled
                    // or throws.
                    syncManager.holdRefresh = savedHold
                    relativeProgress.visibility = View.GONE
                    // Resets the cover to fully transparent so later progress displays are not
                    // drawn on the white background.
                    relativeProgress.setBackgroundColor(Color.TRANSPARENT)
                    relativeProgress.isClickable = false
                    tvProgressMessage.visibility = View.GONE
                }
                // Checked again after sending. If anything is still unsent, the driver is not
                // logged off.
                if (repo.isThereDirtyData()) {
                    // Name the jobs that still have unsent work.
                    val dirtyTasks = (db.taskDao().getDirtyTasks() +
                            db.taskDao().getDirtyPictures() + db.taskDao().getDirtyLoadPictures())
                        .distinctBy { it.id }.sortedWith(SequenceComparator())
                    // Tasks for which jobLine returns null are left out of the list of unsent
                    // jobs.
                    val unsent = dirtyTasks.mapNotNull {
                        LogOffMessage.jobLine(it.sequence, it.docnum)
                    }
                    val online = AppConstants.isInternetAvailable(this@TasksListActivity)
                    val notice = LogOffMessage.build(
                        online, unsent, repo.unsentDetail())
                    AlertDialog.Builder(this@TasksListActivity)
                        .setTitle(notice.title)
                        .setMessage(notice.text)
                        .setPositiveButton("Ok", null)
                        .show()
                    return@launch
                }
            }
            // Stop the sync workers for a driver who has left.
            (application as? ISAPApplication)?.stopSync()
            // logging out is the one moment to forget the session
            SessionState.clear(this@TasksListActivity)
            // Session ends here — clear the in-memory route state too.
            objRoute = null
            val intent = Intent(this@TasksListActivity, LoginActivity::class.java)
            // Clears the activities above login and starts it in a new task, so back does not
            // return here.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()
        }
    }

    /** Shows the clock warning above the list while the phone's clock is off from the server's. */
    fun updateClockWarning() {
        val warning = findViewById<TextView>(R.id.txtClockWarning)
        val gap = ServerClockStore.gapNow(this)
        warning.text = ServerClock.shortWarning(gap)
        warning.visibility = if (ServerClock.isOff(gap)) View.VISIBLE else View.GONE
    }

//------------------------------------------------------------------------------
    private fun setupSwipeRefresh() {
// Check if new data from server is available for download.
//------------------------------------------------------------------------------
        swipeRefresh.setOnRefreshListener {
            SyncNotifications.requestManualSync()   // push this route's own job first
            val routeId = objRoute?.id
            // Without this the spinner would keep turning, since nothing was launched to stop it.
            if (routeId == null) {                  // guard a null route id
                swipeRefresh.isRefreshing = false
                return@setOnRefreshListener
            }
            // Download this route again and show the result.
            lifecycleScope.launch {
                refreshRoute(this@TasksListActivity, routeId)
            }
        }
    }

//------------------------------------------------------------------------------
    private suspend fun loadReasonTexts(): Map<String, String> {
        // Status code => the text written on it, for the rows.
//------------------------------------------------------------------------------
        return db.settingDao().getAllSettings()
            .filter { it.code.startsWith("Status") }
            .associate { it.code to (it.value ?: it.name ?: "") }
    }

//------------------------------------------------------------------------------
    override fun onBackPressed() {
        // With auto-sync on, pending changes are pushed on the way out;
        // the back press itself still goes ahead.
//------------------------------------------------------------------------------
        val autoSyncEnabled = AppPreference.getStringPreference(this,
            AppPreference.autoSyncEnabled) != "false"
        if (!autoSyncEnabled) {
            super.onBackPressed()
            return
        }
        lifecycleScope.launch {
            val repo = SyncRepository(this@TasksListActivity)
            if (repo.isThereDirtyData()) {
                AppConstants.toastMessage(this@TasksListActivity, "Syncing pending changes…")
                SyncNotifications.requestManualSync()
            }
            // Runs after the dirty check, so the back press goes through whether or not a sync was
            // requested.
            super.onBackPressed()
        }
    }

//------------------------------------------------------------------------------
    override fun onCreate (savedInstanceState: Bundle?) {
// Initially loading screen when starting the TasksListActivity.
//------------------------------------------------------------------------------
        super.onCreate (savedInstanceState)
        // Uses the in-memory route if there is one, otherwise the remembered one. This must happen
        // before setContentView so that a missing route finishes the activity without touching any
        // lateinit view.
        objRoute = SessionState.routeOrRestore (this, objRoute)
        if (objRoute == null) {
            // nothing to resume — go back to login
            val login = Intent(this, LoginActivity::class.java)
            login.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(login)
            finish()
            return
        }
        setContentView (R.layout.activity_tasklist)
        AppConstants.setStatusBar (this)
        txtRouteId = findViewById (R.id.txtRouteId)
        txtNumberPlate = findViewById (R.id.txtNumberPlate)
        txtDirection = findViewById (R.id.txtDirection)
        txtDriver = findViewById (R.id.txtDriver)
        swipeRefresh = findViewById (R.id.containerSwipeRefreshLayout)
        recyclerTasks = findViewById (R.id.recyclerTasks)
        txtHeaderTitle = findViewById (R.id.txtHeaderTitle)
        imageLogout = findViewById (R.id.imageLogout)
        imageSearch = findViewById (R.id.imageSearch)
        imageResync = findViewById (R.id.imageResync)
        txtMissingTasks = findViewById (R.id.txtMissingTasks)
        txtListNote = findViewById (R.id.txtListNote)
        switchFilter = findViewById (R.id.switchFilter)
        txtFilterLabel = findViewById (R.id.txtFilterLabel)
        // Must come after both switchFilter and txtFilterLabel are found.
        showFilterState (switchFilter.isChecked)
        edtSearch = findViewById (R.id.edtSearch)
        relativeProgress = findViewById (R.id.relativeProgress)
        tvProgressMessage = findViewById (R.id.tvProgressMessage)
        relativeErrorLayout = findViewById (R.id.relativeErrorLayout)
        txtRouteMessage = findViewById (R.id.txtRouteMessage)
        btnRouteAction = findViewById (R.id.btnRouteAction)
        adapterTasks = TasksListAdapter (this, emptyList()) { objTask ->
            if (objRoute?.status == "P") {
                val taskOpen = TaskStatus.isOpen(objTask.status)
                // The first open task is taken from the loaded list, not from the search-filtered
                // rows. With open tasks at sequence 1 and 2, tapping 2 warns, while tapping 1
                // opens straight away.
                val firstOpenId = arrTasksList.firstOrNull { TaskStatus.isOpen(it.status) }?.id
                // warn when an open task is tapped while an earlier one
                // in the list is still open
                if (taskOpen &&
                    firstOpenId != null &&
                    firstOpenId != objTask.id)
                {
                    AlertDialog.Builder (this)
                        .setTitle ("WARNING")
                        .setMessage ("You have missed a task, please be sure this is correct.")
                        .setPositiveButton ("Continue") { _, _ -> openTask(objTask) }
                        .setNegativeButton ("Cancel", null)
                        .show ()
                }
                else
                    openTask (objTask)
            }
            else
                AppConstants.toastMessage (this, "Please start the route before opening a task.")
        }
        recyclerTasks.layoutManager = LinearLayoutManager (this)
        recyclerTasks.adapter = adapterTasks
        imageSearch.setOnClickListener {
            if (isSearchVisible) {
                txtHeaderTitle.visibility = View.VISIBLE
                imageLogout.visibility = View.VISIBLE
                imageResync.visibility = View.VISIBLE
                isSearchVisible = false
                imageSearch.setBackgroundResource (R.drawable.ic_search)
                edtSearch.visibility = View.GONE
                // Clearing the text fires onTextChanged with an empty query, which restores the
                // unfiltered list.
                edtSearch.setText ("")
                AppConstants.hideKeyboard (this, edtSearch)
            }
            else {
                txtHeaderTitle.visibility = View.GONE
                imageLogout.visibility = View.GONE
                imageResync.visibility = View.GONE
                isSearchVisible = true
                imageSearch.setBackgroundResource (R.drawable.ic_close)
                edtSearch.visibility = View.VISIBLE
                edtSearch.requestFocus ()
                val imm = getSystemService (INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput (edtSearch, InputMethodManager.SHOW_IMPLICIT)
            }
        }
        imageLogout.setOnClickListener { logout() }
        // Re-download this route's tasks and lines.
        imageResync.setOnClickListener { confirmForceResync() }
        // A long press opens the sync status screen.
        imageResync.setOnLongClickListener {
            startActivity(Intent(this, SyncStatusActivity::class.java))
            true
        }
        // Tapping the banner is the same action, where the driver is
        // reading instead of looking for the control.
        txtMissingTasks.setOnClickListener { confirmForceResync() }
        edtSearch.setOnEditorActionListener { _, actionId, event ->
            if ((event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_GO)
                AppConstants.hideKeyboard (this, edtSearch)
            // Returning false lets the default editor action still run after the keyboard is
            // hidden.
            false
        }
        edtSearch.addTextChangedListener (object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The list is filtered on every keystroke.
                filterTasks (s.toString())
            }
            override fun afterTextChanged(s: Editable) {
            }
        })
        // Checked shows the ALL list, unchecked only the open tasks.
        switchFilter.setOnCheckedChangeListener { _, isChecked ->
            showFilterState (isChecked)
            if (isChecked)
                loadCompletedTasks()
            else
                loadUncompletedTasks()
        }
        // Must be assigned before setRouteData, whose coroutines read settings and tasks through
        // db.
        db = AppDatabase.getDatabase (this)
        setRouteData()
        setupSwipeRefresh()
        loadUncompletedTasks()
        // A resumed app jumps straight here, past LoginActivity, so start
        // the sync for the visible route if the process lost it.
        (application as? ISAPApplication)?.let { app ->
            app.currentRouteId = objRoute?.id
            if (app.syncManager == null) {
                objRoute?.id?.let { app.startSync(it) }
            }
        }
        // Hear about sync changes while this screen is up (the
        // long-lived sync classes can't reach into the UI).  Dies with
        // the Activity.
        observeSyncEvents()
    }

    private fun observeSyncEvents() {
        // Reload the list whenever the sync reports a change.
//------------------------------------------------------------------------------
        lifecycleScope.launch {
            // collect suspends for the life of the activity and is cancelled with lifecycleScope.
            // The collector shows the progress, reloads the list when a round ends and applies a
            // route the sync downloaded again.
            SyncNotifications.events.collect(SyncEventCollector(this@TasksListActivity))
        }
    }

//------------------------------------------------------------------------------
    internal fun loadUncompletedTasks() {
// Load only uncompleted tasks.
//------------------------------------------------------------------------------
        lifecycleScope.launch {
            // With no route, the id becomes the string "null", so the query simply finds no tasks.
            arrTasksList = db.taskDao().getUncompletedTasks (objRoute?.id.toString())
            adapterTasks.reasonTexts = loadReasonTexts()
            adapterTasks.tasksWithUnsentLines = db.lineDao().getTaskIdsWithDirtyLines().toSet()
            // ETA is shown only when setting kETA is "1" after trimming.
            adapterTasks.showEta = db.settingDao().getValue("kETA")?.trim() == "1"
            // In the open view, shown is the open count and total is the completed count, for
            // example 4 and 6.
            updateListNote (false, arrTasksList.size, db.taskDao().getCompletedTasks (objRoute?.id.toString()).size)
            if (arrTasksList.isNotEmpty()) {
                recyclerTasks.visibility = View.VISIBLE
                relativeErrorLayout.visibility = View.GONE
                // Rows are only replaced when the list is non-empty. An empty result hides the
                // list and shows the error layout, leaving the old rows in the adapter.
                // The query still in the search box applies to the reloaded list.
                filterTasks(edtSearch.text.toString())
            } else {
                recyclerTasks.visibility = View.GONE
                relativeErrorLayout.visibility = View.VISIBLE
            }
        }
    }

//------------------------------------------------------------------------------
    internal fun loadCompletedTasks() {
// Load only completed tasks.
//------------------------------------------------------------------------------
        lifecycleScope.launch {
            arrTasksList = db.taskDao().getCompletedTasks (objRoute?.id.toString())
            adapterTasks.reasonTexts = loadReasonTexts()
            adapterTasks.tasksWithUnsentLines = db.lineDao().getTaskIdsWithDirtyLines().toSet()
            adapterTasks.showEta = db.settingDao().getValue("kETA")?.trim() == "1"
            // In the ALL view, both counts are the size of the loaded list.
            updateListNote (true, arrTasksList.size, arrTasksList.size)
            if (arrTasksList.isNotEmpty()) {
                recyclerTasks.visibility = View.VISIBLE
                relativeErrorLayout.visibility = View.GONE
                // The query still in the search box applies to the reloaded list.
                filterTasks(edtSearch.text.toString())
            } else {
                recyclerTasks.visibility = View.GONE
                relativeErrorLayout.visibility = View.VISIBLE
            }
        }
    }

//------------------------------------------------------------------------------
    private fun showFilterState (showingAll: Boolean) {
// Label the switch so the filter state reads the right way round.
//------------------------------------------------------------------------------
        txtFilterLabel.text = if (showingAll) "ALL" else "OPEN"
        txtFilterLabel.setTextColor(ContextCompat.getColor(this,
            if (showingAll) R.color.white else R.color.filter_label_off))
    }

//------------------------------------------------------------------------------
    private fun updateListNote (showingAll: Boolean, shown: Int, total: Int) {
// Show the note above the list; hide it when there is none.
//------------------------------------------------------------------------------
        val note = TaskListNote.text(showingAll, shown, total)
        txtListNote.text = note
        // An empty note from TaskListNote removes the line from layout.
        txtListNote.visibility = if (note.isEmpty()) View.GONE else View.VISIBLE
    }

//------------------------------------------------------------------------------
    private fun filterTasks (query: String) {
        // A blank or whitespace-only query shows the whole loaded list.
        if (query.isBlank())
            adapterTasks.updateList (arrTasksList)
        else {
            val filteredList = arrTasksList.filter {
                // Matches a case-insensitive substring in any of these fields, so "main" matches
                // "MAIN ST". Null fields never match.
                listOf(it.company, it.city, it.address1, it.docnum, it.zipcode, it.person, it.subject)
                    .any { str -> str?.contains(query, ignoreCase = true) ?: false }
            }
            adapterTasks.updateList (filteredList)
        }
    }

//------------------------------------------------------------------------------
    private fun openTask (task: TaskEntity) {
//------------------------------------------------------------------------------
        SessionState.rememberTask(this, task.id)
        // The task is passed both through the static field and as a "taskId" extra. Its id is
        // remembered first so a relaunch can return to it.
        TasksDetailsActivity.objTask = task
        val intent = Intent (this, TasksDetailsActivity::class.java)
        intent.putExtra("taskId", task.id)
        startActivity (intent)
    }

}
