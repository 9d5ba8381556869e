/*
 * Builds a sync status screen from local database counts and saved preferences, and lets the user
 * start a send or remove duplicate lines. Each entry point ends in refresh: onResume, sendNow and
 * removeDuplicateLines. refresh gathers the waiting counts on lifecycleScope and redraws four
 * sections in turn: the summary, the received cursors, the phone state and the list of unsent
 * stops. Every section clears its container before adding rows, so calling refresh again replaces
 * the rows instead of stacking them. Tapping an unsent stop opens its details, and coming back
 * triggers onResume, which redraws the screen.
 */
package com.albelor.isapdriver.activities

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.example.isapscanner.utils.AppConstants
import com.example.isapscanner.utils.AppPreference
import com.albelor.isapdriver.ISAPApplication
import com.albelor.isapdriver.R
import databaseHelper.AppDatabase
import databaseHelper.linesManagement.LineStore
import databaseHelper.syncManagement.SyncManager
import databaseHelper.tasksManagement.TaskEntity
import helper.LineMerge
import helper.ServerClock
import helper.ServerClockStore
import helper.SessionState
import helper.SyncStatusText
import helper.TaskRowText
import helper.TaskStatus
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Shows what is waiting to be sent, what was last received, the phone's sync state
 * and every stop that still has something unsent.
 */
class SyncStatusActivity : AppCompatActivity() {

    /**
     * Set in onCreate, so nothing may call refresh or any render method before onCreate has run.
     */
    private lateinit var db: AppDatabase
    private lateinit var tvSummary: TextView
    private lateinit var tvLastSend: TextView
    private lateinit var llPending: LinearLayout
    private lateinit var llReceived: LinearLayout
    private lateinit var llPhone: LinearLayout
    private lateinit var llUnsent: LinearLayout
    private lateinit var tvNothingUnsent: TextView
    /**
     * Shown only while sendNow waits for the sync, and hidden again in its finally block.
     */
    private lateinit var relativeProgress: RelativeLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sync_status)
        AppConstants.setStatusBar(this)

        db = AppDatabase.getDatabase(this)
        tvSummary = findViewById(R.id.tvSummary)
        tvLastSend = findViewById(R.id.tvLastSend)
        llPending = findViewById(R.id.llPending)
        llReceived = findViewById(R.id.llReceived)
        llPhone = findViewById(R.id.llPhone)
        llUnsent = findViewById(R.id.llUnsent)
        tvNothingUnsent = findViewById(R.id.tvNothingUnsent)
        relativeProgress = findViewById(R.id.relativeProgress)

        findViewById<View>(R.id.linBack).setOnClickListener { finish() }
        findViewById<View>(R.id.txtSendNow).setOnClickListener { sendNow() }
        findViewById<View>(R.id.btnRemoveDuplicateLines).setOnClickListener { removeDuplicateLines() }
    }

    /**
     * Redraws on every return to the foreground, for example after TasksDetailsActivity closes, so
     * counts changed elsewhere show up.
     */
    override fun onResume() {
        super.onResume()
        refresh()
    }

    private fun sendNow() {
        // Without a connection no sync is tried, but the screen is still redrawn so the network
        // row matches the current state.
        if (!AppConstants.isInternetAvailable(this)) {
            AppConstants.toastMessage(this, "No Internet Connection")
            refresh()
            return
        }
        lifecycleScope.launch {
            relativeProgress.visibility = View.VISIBLE
            // Uses the application's shared SyncManager when the application is an
            // ISAPApplication, and otherwise builds one from the application context.
            val syncManager = (application as? ISAPApplication)
                ?.syncManager
                ?: SyncManager(applicationContext)
            // The current holdRefresh value is saved and cleared for this run, and the finally
            // block restores it whether the sync finishes, times out or is cancelled.
            val wasHolding = syncManager.holdRefresh
            syncManager.holdRefresh = false
            try {
                // Gives up after a minute if the server doesn't answer.
                withTimeoutOrNull(60_000) { syncManager.syncAndWait() }
            } finally {
                syncManager.holdRefresh = wasHolding
                relativeProgress.visibility = View.GONE
            }
            refresh()
        }
    }

    private fun removeDuplicateLines() {
        lifecycleScope.launch {
            // The count from dedupeNow is passed as is to LineMerge.removedMessage to build the
            // dialog text.
            val removed = LineStore.dedupeNow(db)
            AlertDialog.Builder(this@SyncStatusActivity)
                .setTitle("Duplicate lines")
                .setMessage(LineMerge.removedMessage(removed))
                .setPositiveButton("OK", null)
                .show()
            // show() does not block, so the screen is redrawn while the dialog is still open.
            refresh()
        }
    }

    private fun refresh() {
        lifecycleScope.launch {
            // The seven counts are read one after another, and the total of this object decides
            // the summary colour.
            val pending = SyncStatusText.Pending(
                routes = db.routeDao().countDirtyRoutes(),
                tasks = db.taskDao().countDirtyTasks(),
                lines = db.lineDao().countDirtyLines(),
                pictures = db.taskDao().countDirtyPictures(),
                loadPhotos = db.taskDao().countDirtyLoadPictures(),
                events = db.routeEventDao().countDirtyRouteEvents(),
                users = db.userDao().countDirtyUsers(),
            )
            renderSummary(pending)
            // With redWhenNotZero set, any count other than "0" is drawn in red.
            renderRows(
                llPending,
                listOf(
                    "Routes" to pending.routes.toString(),
                    "Tasks" to pending.tasks.toString(),
                    "Lines" to pending.lines.toString(),
                    "Pictures" to pending.pictures.toString(),
                    "Load photos" to pending.loadPhotos.toString(),
                    "Calls and messages" to pending.events.toString(),
                    "Users" to pending.users.toString(),
                ),
                redWhenNotZero = true,
            )
            renderReceived()
            renderPhone(db.lineDao().countDuplicateLines())
            renderUnsent()
        }
    }

    /**
     * A total of 0 gives green text, and any other total gives red, for example "Waiting to be
     * sent: 3".
     */
    private fun renderSummary(pending: SyncStatusText.Pending) {
        if (pending.total == 0) {
            tvSummary.text = "Nothing is waiting to be sent"
            tvSummary.setTextColor(ContextCompat.getColor(this, R.color.task_done_green))
        } else {
            tvSummary.text = "Waiting to be sent: ${pending.total}"
            tvSummary.setTextColor(Color.RED)
        }
        // A missing or non-numeric saved time becomes 0, and the last send counts as successful
        // only when the stored string is exactly "true".
        val time = AppPreference.getStringPreference(this, AppPreference.KEY_LAST_SEND_AT).toLongOrNull() ?: 0L
        val success = AppPreference.getStringPreference(this, AppPreference.KEY_LAST_SEND_OK) == "true"
        val note = AppPreference.getStringPreference(this, AppPreference.KEY_LAST_SEND_NOTE)
        tvLastSend.text = SyncStatusText.lastSend(time, success, note)
    }

    private fun renderReceived() {
        // Passed to SyncStatusText.cursor for each kind along with the saved cursor.
        val never = AppConstants.DEFAULT_LAST_SYNC
        renderRows(
            llReceived,
            listOf(
                "Settings" to receivedCursor(never, AppPreference.KEY_LAST_SYNC_SETTINGS),
                "Users" to receivedCursor(never, AppPreference.KEY_LAST_SYNC_USERS),
                "Routes" to receivedCursor(never, AppPreference.KEY_LAST_SYNC_ROUTES),
                "Tasks" to receivedCursor(never, AppPreference.KEY_LAST_SYNC_TASKS),
                "Lines" to receivedCursor(never, AppPreference.KEY_LAST_SYNC_LINES),
            ),
        )
    }

    private fun receivedCursor(never: String, key: String): String =
        SyncStatusText.cursor(AppPreference.getSyncCursor(this, key), never)

    private fun renderPhone(duplicateLines: Int) {
        // Auto sync counts as on unless the stored value is exactly "false", so a missing
        // preference means on. A missing or non-numeric interval falls back to 25 seconds.
        val autoEnabled = AppPreference.getStringPreference(this, AppPreference.autoSyncEnabled) != "false"
        val intervalSeconds = AppPreference.getStringPreference(this, AppPreference.autoSyncIntervalSeconds)
            .toIntOrNull() ?: 25
        llPhone.removeAllViews()
        llPhone.addView(
            textRow(SyncStatusText.network(AppConstants.isInternetAvailable(this)))
        )
        llPhone.addView(
            textRow(SyncStatusText.autoSync(autoEnabled, intervalSeconds))
        )
        llPhone.addView(valueRow("Duplicate lines", duplicateLines.toString(), redWhenNotZero = true))
        val clockGap = ServerClockStore.gapNow(this)
        // valueRow makes the value red only when the flag is set and the text is not "0", so the
        // clock text is red when isOff is true and the description is not "0". Child 1 is the
        // value TextView, which is made smaller and aligned to the right.
        llPhone.addView(valueRow("Phone clock", ServerClock.describe(clockGap), redWhenNotZero = ServerClock.isOff(clockGap))
            .apply { (getChildAt(1) as? TextView)?.let { it.textSize = 14f; it.gravity = Gravity.END } })
    }

    /**
     * Lists every stop with something waiting, one job per line: the stop itself,
     * a stop photo, a load photo or one of its lines.
     */
    private suspend fun renderUnsent() {
        // Keyed by id, so a stop found by several queries appears once. A later put replaces the
        // entity but keeps the position where the stop was first added.
        val tasks = LinkedHashMap<String, TaskEntity>()
        for (task in db.taskDao().getDirtyTasks()) tasks[task.id] = task
        for (task in db.taskDao().getDirtyPictures()) tasks[task.id] = task
        for (task in db.taskDao().getDirtyLoadPictures()) tasks[task.id] = task

        // A line can be waiting while its stop is not, so those stops come too.
        val dirtyLines = db.lineDao().getDirtyLines()
        // Lines whose task is null are grouped under a null key, which filterNotNull skips, so
        // such lines never add a stop.
        val linesByTask = dirtyLines.groupBy { it.task }
        for (taskId in linesByTask.keys.filterNotNull()) {
            // If getTaskById finds no stop, that stop's waiting lines are not listed.
            if (taskId !in tasks) db.taskDao().getTaskById(taskId)?.let { tasks[taskId] = it }
        }

        llUnsent.removeAllViews()
        // The empty message depends only on whether any stop was collected.
        tvNothingUnsent.visibility = if (tasks.isEmpty()) View.VISIBLE else View.GONE

        // Stops sort by number, a null or non-numeric sequence first. Stops with the same sequence
        // keep their insertion order.
        for (task in tasks.values.sortedWith(SequenceComparator())) {
            // dirty2 and dirty3 count toward the job text only for a finished stop. lines.size is
            // 0 for a stop with no waiting lines.
            val finished = TaskStatus.isFinished(task.status)
            val lines = linesByTask[task.id].orEmpty()
            val parts = SyncStatusText.jobParts(
                task.dirty,
                lines.size,
                task.dirty2 && finished,
                task.dirty3 && finished,
            )
            val title = TaskRowText.title(task.company, task.docnum)
            val row = LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(0, dp(8), 0, dp(8))
                isClickable = true
                setOnClickListener { openTask(task) }
            }
            TextView(this).apply {
                // A null sequence leaves the number blank, giving "Stop  – " followed by the
                // title.
                text = "Stop ${task.sequence ?: ""} \u2013 $title"
                textSize = 16f
                setTextColor(Color.BLACK)
                setTypeface(null, Typeface.BOLD)
            }.also(row::addView)
            TextView(this).apply {
                text = parts
                textSize = 14f
                setTextColor(Color.RED)
            }.also(row::addView)
            llUnsent.addView(row)

            // A 1dp divider follows every row, including the last one.
            View(this).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    dp(1),
                )
                setBackgroundColor(ContextCompat.getColor(context, R.color.list_divider))
            }.also(llUnsent::addView)
        }
    }

    /**
     * The stop is handed over three ways: saved in SessionState, set on the static
     * TasksDetailsActivity.objTask, and passed as the "taskId" extra.
     */
    private fun openTask(task: TaskEntity) {
        SessionState.rememberTask(this, task.id)
        TasksDetailsActivity.objTask = task
        startActivity(
            Intent(this, TasksDetailsActivity::class.java).putExtra("taskId", task.id)
        )
    }

    /**
     * Clears the container first, then adds one valueRow per pair in list order, all using the
     * same red rule.
     */
    private fun renderRows(container: LinearLayout, rows: List<Pair<String, String>>, redWhenNotZero: Boolean = false) {
        container.removeAllViews()
        for ((label, value) in rows) {
            container.addView(valueRow(label, value, redWhenNotZero = redWhenNotZero))
        }
    }

    /**
     * The label has width 0 and weight 1, so it fills the free space and pushes the value to the
     * right edge. The red rule compares text: with the flag set, "3" or any non-numeric value is
     * red and only "0" stays black.
     */
    private fun valueRow(label: String, value: String, redWhenNotZero: Boolean = false): LinearLayout {
        return LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            setPadding(0, dp(4), 0, dp(4))
            TextView(context).apply {
                text = label
                textSize = 16f
                setTextColor(Color.BLACK)
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
            }.also(::addView)
            TextView(context).apply {
                text = value
                textSize = 16f
                setTypeface(null, Typeface.BOLD)
                setTextColor(if (redWhenNotZero && value != "0") Color.RED else Color.BLACK)
            }.also(::addView)
        }
    }

    /**
     * A single black line of text, used for rows that have no separate value.
     */
    private fun textRow(text: String): TextView = TextView(this).apply {
        this.text = text
        textSize = 16f
        setTextColor(Color.BLACK)
        setPadding(0, dp(4), 0, dp(4))
    }

    /**
     * Scales by screen density and truncates, for example dp(1) at density 1.5 gives 1.5, which
     * becomes 1.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()
}
