package databaseHelper.syncManagement

import android.content.Context
import com.albelor.isapdriver.ISAPApplication
import com.example.isapscanner.APISetup.API
import com.example.isapscanner.APISetup.APIServers
import com.example.isapscanner.utils.AppConstants
import com.example.isapscanner.utils.AppPreference
import databaseHelper.AppDatabase
import databaseHelper.linesManagement.LineEntity
import databaseHelper.routeEventsManagement.RouteEventEntity
import databaseHelper.routesManagement.RouteEntity
import databaseHelper.tasksManagement.TaskEntity
import databaseHelper.userManagement.UserEntity
import java.io.File
import kotlinx.coroutines.sync.Mutex
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

private fun String.toFormPart(): RequestBody =
    this.toRequestBody("text/plain".toMediaTypeOrNull())

/**
 * “Valid” means not null, not blank, and not the sentinel “0000-00-00 00:00:00”.
 */
private fun String?.isValidTimestamp(): Boolean =
    !isNullOrBlank() && this != "0000-00-00 00:00:00"

/**
 * Converts <code>yyyy-MM-dd HH:mm:ss</code> from device time-zone → UTC.
 * 
 * Accepts both formats:
 * - Plain: "2025-11-02 10:16:37"
 * - URL-encoded: "2025-11-02+10:16:37"
 * 
 * Returns empty string for "0000-00-00 00:00:00" or blank input.
 */
private fun toUtcTimestamp(raw: String?): String {
    if (raw.isNullOrBlank() || raw == "0000-00-00 00:00:00") return ""
    try {
        // Handle URL-encoded format: "2025-11-02+10:16:37" → "2025-11-02 10:16:37"
        val normalizedRaw = raw.replace('+', ' ')
        
        // A new formatter per call, since SimpleDateFormat instances are not thread-safe.
        val localTime = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).apply {
            timeZone = java.util.TimeZone.getDefault()     // device → local time
        }.parse(normalizedRaw)                             // may throw ParseException

        // At a device offset of UTC+2, 10:16:37 becomes 08:16:37.
        val utcFormat = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).apply {
            timeZone = java.util.TimeZone.getTimeZone("UTC")
        }
        return utcFormat.format(localTime!!)
    } catch (_: Throwable) {
        // On any failure the input comes back unchanged, '+' included and not converted to UTC.
        return raw                                         // fallback: never crash
    }
}

/**
 * Only the first value of the map is checked; a missing or non-map "status" gives null.
 */
@Suppress("UNCHECKED_CAST")
private fun Map<String, Any?>.firstStatusSection(): Map<String, Any?>? =
    values.firstOrNull()
        ?.let { it as? Map<*, *> }
        ?.get("status") as? Map<String, Any?>

/**
 * Sync state machine: uploads dirty lines, tasks, routes, route events,
 * users, pictures and load pictures, then runs the periodic route
 * download. Rounds are serialized by a coroutine [Mutex]; `holdRefresh`
 * pauses sync.
 */
class SyncManager(
    private val context: Context,
    private val repository: SyncRepository = SyncRepository(context),
    var holdRefresh: Boolean = false,
) {

    /* -------------------- Per-endpoint request flags -------------------- */

    @Volatile var isTasksOutRequestActive: Boolean = false
        private set
    @Volatile var isUsersOutRequestActive: Boolean = false
        private set
    @Volatile var isRoutesOutRequestActive: Boolean = false
        private set
    @Volatile var isRouteEventsOutRequestActive: Boolean = false
        private set
    @Volatile var isLinesOutRequestActive: Boolean = false
        private set
    @Volatile var isPicturesOutRequestActive: Boolean = false
        private set
    @Volatile var isLoadPicturesOutRequestActive: Boolean = false
        private set

    /** Last user-facing message received for each endpoint — populated
     *  from the server's `message` field, or from the failure reason. */
    @Volatile var lastMessageTasksOut: String? = null
        private set
    @Volatile var lastMessageUsersOut: String? = null
        private set
    @Volatile var lastMessageRoutesOut: String? = null
        private set
    @Volatile var lastMessageRouteEventsOut: String? = null
        private set
    @Volatile var lastMessageLinesOut: String? = null
        private set
    @Volatile var lastMessagePicturesOut: String? = null
        private set
    @Volatile var lastMessageLoadPicturesOut: String? = null
        private set

    /* -------------------- Cycle bookkeeping -------------------- */

    /** Whether a send-cycle is currently running. */
    @Volatile var syncInProgress: Boolean = false
        private set

    /** Reason the last sync cycle stopped before completion, or `null`
     *  if nothing failed. Set from any failing `runRequest` call or a
     *  missing photo file. */
    @Volatile var lastFailure: String? = null
        private set

    private val syncMutex = Mutex()

    /** Wall-clock time (millis) of the last route download we kicked
     *  off. Compared against `setting['kTimerTime']` (seconds) in
     *  [downloadRouteIfDue]. Starts at construction time, so the first
     *  download waits a full interval. */
    private var lastDownloadAtMs: Long = System.currentTimeMillis()

    /* -------------------- Lifecycle -------------------- */

    private val api: APIServers by lazy { API.getAPI(context) }

    /**
     * Persist this sync cycle's outcome to SharedPrefs
     * (`last_send_at` / `last_send_ok` / `last_send_note`). The cycle
     * counts as ok when no dirty data is left; otherwise [lastFailure]
     * is stored as the note.
     */
    private suspend fun recordCycle() {
        // The cycle counts as ok only when nothing is left dirty. A failure whose row later went
        // out in the same round still records ok with an empty note.
        val pending = repository.isThereDirtyData()
        val now = System.currentTimeMillis()
        val ok = !pending
        AppPreference.setStringPreference(context, AppPreference.KEY_LAST_SEND_AT, now.toString())
        AppPreference.setStringPreference(context, AppPreference.KEY_LAST_SEND_OK, ok.toString())
        // The note is stored empty on success, so a stale failure text is never kept beside
        // last_send_ok=true.
        AppPreference.setStringPreference(context, AppPreference.KEY_LAST_SEND_NOTE, if (ok) "" else lastFailure.orEmpty())
    }

    /**
     * Run a sync round unless one is already running, and suspend until
     * it finishes.
     *
     * @return true if we acquired the lock and ran, false if another
     *   sync is already in progress, we are offline or on hold.
     */
    suspend fun syncStart(): Boolean {
        if (holdRefresh) {
            AppConstants.logD(TAG, "syncStart: paused (holdRefresh)")
            return false
        }
        if (!AppConstants.isInternetAvailable(context)) {
            AppConstants.logD(TAG, "syncStart: offline, skipping")
            return false
        }
        // tryLock never suspends. If a round holds the mutex, this caller returns false at once,
        // and no second round is queued.
        if (!syncMutex.tryLock()) {
            AppConstants.logD(TAG, "syncStart: already in progress, skipping")
            return false
        }
        try {
            syncInProgress = true
            // Reset so the note written by recordCycle reflects only this round's failures.
            lastFailure = null
            SyncNotifications.emit(SyncNotifications.Event.Started)
            checkUploadsAndStart()
            recordCycle()
        } finally {
            // Runs on exception or cancellation too, so the mutex is always released and Stopped
            // always follows Started.
            syncInProgress = false
            SyncNotifications.emit(SyncNotifications.Event.Stopped)
            syncMutex.unlock()
        }
        return true
    }

    /**
     * Same as [syncStart] but waits for a running round to finish
     * instead of skipping, then returns true once its own round has run.
     */
    suspend fun syncAndWait(): Boolean {
        if (holdRefresh) return false
        if (!AppConstants.isInternetAvailable(context)) return false
        // Unlike syncStart, this suspends until a running round releases the mutex. The caller
        // then runs a full round of its own rather than reusing the one it waited for.
        syncMutex.lock()
        try {
            syncInProgress = true
            lastFailure = null
            SyncNotifications.emit(SyncNotifications.Event.Started)
            checkUploadsAndStart()
            recordCycle()
        } finally {
            syncInProgress = false
            SyncNotifications.emit(SyncNotifications.Event.Stopped)
            syncMutex.unlock()
        }
        return true
    }

    /* -------------------- Send-out dispatcher -------------------- */

    private suspend fun checkUploadsAndStart() {
        // Outgoing uploads first (lines → tasks → routes → events →
        // users → pictures → load pictures), then the incoming route
        // download last.
        startSendingDirtyLines()
        // Each stage runs even if an earlier stage stopped on a failure. lastFailure keeps
        // whichever failure came last.
        startSendingDirtyTasks()
        startSendingDirtyRoutes()
        startSendingDirtyRouteEvents()
        startSendingDirtyUsers()
        startSendingDirtyPictures()
        startSendingDirtyLoadPictures()
        downloadRouteIfDue()
    }

    /**
     * Periodic incoming-sync leg — re-download the driver's current
     * route if `kTimerTime` seconds have elapsed since [lastDownloadAtMs].
     * A missing, invalid or non-positive `kTimerTime` means 300 seconds.
     *
     * Skipped when the driver has no current route.
     */
    private suspend fun downloadRouteIfDue() {
        try {
            // Returns silently when the application object is not an ISAPApplication or no route
            // is current; the timer is left untouched.
            val app = context.applicationContext as? ISAPApplication ?: return
            val routeId = app.currentRouteId ?: return

            val db = AppDatabase.getDatabase(context)
            // Example: "60" gives 60 s, so 60_000 ms. Values like "abc", "0", "-5" or a missing
            // row fall back to 300 s (300_000 ms).
            val timerSeconds = db.settingDao().getValue("kTimerTime")?.trim()?.toLongOrNull()
                ?.takeIf { it > 0L } ?: 300L

            val now = System.currentTimeMillis()
            if (now - lastDownloadAtMs < timerSeconds * 1000L) return

            // Claim the slot before the actual download starts.
            lastDownloadAtMs = now

            // Without a matching route row, the driver is passed as null.
            val routeEntity = db.routeDao().getRouteById(routeId)
            val driverFromDb = routeEntity?.driver

            val downloader = DataDownloader(context)
            val result = downloader.refresh(
                routeId,
                driverFromDb,
                false,
            )
            // Only a successful refresh with changes is broadcast; an unchanged or failed refresh
            // emits nothing.
            if (result.ok && result.hasChanges) {
                SyncNotifications.emit(SyncNotifications.Event.RouteRefreshed(result))
            }
        } catch (ex: Throwable) {
            // lastDownloadAtMs was advanced before the download, so a failed download is not
            // retried until a full interval has passed. Download failures are only logged and
            // never set lastFailure.
            AppConstants.logE(TAG, "route download failed: ${ex.message}")
        }
    }

    private suspend fun startSendingDirtyLines() {
        isLinesOutRequestActive = true
        try {
            while (true) {
                // The list is re-queried on every pass and only its head is sent. The loop ends
                // only when marking removes the row from dirtyLines() or a step breaks out.
                val nextLine = repository.dirtyLines().firstOrNull() ?: break
                val ok = runRequest("line") { sendLineUpdate(nextLine) }
                // A failed send leaves this row dirty and stops the rest of the lines for this
                // round, so rows are never sent out of order.
                if (!ok) break
                // Marking needs both the task id and the line number. A line missing either is
                // sent but not marked, and it ends this loop.
                val task = nextLine.task ?: break
                val lineNum = nextLine.line ?: break
                repository.markLineAsSent(task, lineNum)
            }
        } finally {
            isLinesOutRequestActive = false
            // Emitted even when nothing was sent. The message can then date from an earlier round,
            // since these fields are never cleared.
            SyncNotifications.emit(SyncNotifications.Event.Refresh(lastMessageLinesOut))
        }
    }

    private suspend fun startSendingDirtyTasks() {
        isTasksOutRequestActive = true
        try {
            while (true) {
                val nextTask = repository.dirtyTasks().firstOrNull() ?: break
                val ok = runRequest("task") { sendTaskUpdate(nextTask) }
                if (!ok) break
                repository.markTaskAsSent(nextTask.id)
            }
        } finally {
            isTasksOutRequestActive = false
            SyncNotifications.emit(SyncNotifications.Event.Refresh(lastMessageTasksOut))
        }
    }

    private suspend fun startSendingDirtyRoutes() {
        isRoutesOutRequestActive = true
        try {
            while (true) {
                val nextRoute = repository.dirtyRoutes().firstOrNull() ?: break
                val ok = runRequest("route") { sendRouteUpdate(nextRoute) }
                if (!ok) break
                repository.markRouteAsSent(nextRoute.id)
            }
        } finally {
            isRoutesOutRequestActive = false
            SyncNotifications.emit(SyncNotifications.Event.Refresh(lastMessageRoutesOut))
        }
    }

    private suspend fun startSendingDirtyRouteEvents() {
        isRouteEventsOutRequestActive = true
        try {
            while (true) {
                val nextEvent = repository.dirtyRouteEvents().firstOrNull() ?: break
                val ok = runRequest("routeevent") { sendRouteEventsUpdate(nextEvent) }
                if (!ok) break
                repository.markRouteEventAsSent(nextEvent.id)
            }
        } finally {
            isRouteEventsOutRequestActive = false
            SyncNotifications.emit(SyncNotifications.Event.Refresh(lastMessageRouteEventsOut))
        }
    }

    private suspend fun startSendingDirtyUsers() {
        isUsersOutRequestActive = true
        try {
            while (true) {
                val nextUser = repository.dirtyUsers().firstOrNull() ?: break
                val ok = runRequest("user") { sendUserUpdate(nextUser) }
                if (!ok) break
                repository.markUserAsSent(nextUser.id)
            }
        } finally {
            isUsersOutRequestActive = false
            SyncNotifications.emit(SyncNotifications.Event.Refresh(lastMessageUsersOut))
        }
    }

    /**
     * Uploads the pending signature and photos of every task flagged
     * with dirty pictures.
     */
    private suspend fun startSendingDirtyPictures() {
        isPicturesOutRequestActive = true
        try {
            // A failure on one task does not stop the loop. Each remaining flagged task is still
            // attempted this round.
            for (task in repository.dirtyPictures()) {
                uploadAllPicturesForTask(task)
            }
        } finally {
            isPicturesOutRequestActive = false
            SyncNotifications.emit(SyncNotifications.Event.Refresh(lastMessagePicturesOut))
        }
    }

    /**
     * Symmetric counterpart of [startSendingDirtyPictures] for the load
     * photos of every task flagged with dirty load pictures.
     */
    private suspend fun startSendingDirtyLoadPictures() {
        isLoadPicturesOutRequestActive = true
        try {
            for (task in repository.dirtyLoadPictures()) {
                uploadAllLoadPicturesForTask(task)
            }
        } finally {
            isLoadPicturesOutRequestActive = false
            SyncNotifications.emit(SyncNotifications.Event.Refresh(lastMessageLoadPicturesOut))
        }
    }

    /* -------------------- Per-endpoint senders -------------------- */

    private suspend fun sendLineUpdate(l: LineEntity): retrofit2.Response<Map<String, Any?>> =
        api.sendLineUpdate(
            querys = commonQuery(),
            fields = buildMap {
                put("taskid", l.task.orEmpty().toFormPart())
                put("line", l.line.orEmpty().toFormPart())
                put("code", l.code.orEmpty().toFormPart())
                // name is sent only for a return-code line, whose line number is negative; its name
                // holds the base line's code. A non-numeric or empty line number counts as 0.
                if ((l.line?.toIntOrNull() ?: 0) < 0) {
                    put("name", l.name.orEmpty().toFormPart())
                }
                put("scanned", l.scanned.orEmpty().toFormPart())
                // A null or blank reason is left out of the form instead of being sent empty.
                l.manualscanreason?.takeIf { it.isNotBlank() }?.let {
                    put("manualscanreason", it.toFormPart())
                }
            },
        )

    private suspend fun sendTaskUpdate(t: TaskEntity): retrofit2.Response<Map<String, Any?>> =
        api.sendTaskUpdate(
            querys = commonQuery(),
            fields = mapOf(
                "taskid" to t.id.toFormPart(),
                "status" to t.status.orEmpty().toFormPart(),
                // The server expects reason codes; a stored dropdown
                // phrase is translated back to its code.
                "reason" to reasonCodeForUpload(t).toFormPart(),
                "comments" to t.comments.orEmpty().toFormPart(),
                "signature" to t.signature.orEmpty().toFormPart(),
                "signaturetime" to toUtcTimestamp(t.signaturetime).toFormPart(),
                "extralines" to t.extralines.orEmpty().toFormPart(),
            ),
        )

    /**
     * Translate the DB-stored `reason` value to a server-acceptable
     * code. When the value is empty or already looks like a code (starts
     * with "Status") we send it as-is. Otherwise we treat it as a
     * dropdown phrase and `setting`-look-up its code against
     * `Status{type}{status}`. If no match is found, send the raw value.
     */
    private suspend fun reasonCodeForUpload(t: TaskEntity): String {
        val raw = t.reason?.trim().orEmpty()
        if (raw.isEmpty()) return ""
        // Case-insensitive, so "status..." is also passed through unchanged.
        if (raw.startsWith("Status", ignoreCase = true)) return raw
        // A blank type falls back to "D". Example: type "P", status "3" gives "StatusP3"; a blank
        // type gives "StatusD3".
        val typ = t.type?.takeIf { it.isNotBlank() } ?: "D"
        val statusCode = t.status .orEmpty()
        val settingType = "Status$typ$statusCode"
        return AppDatabase.getDatabase(context).settingDao()
            .findReasonCode(settingType, raw)
            ?: raw
    }

    private suspend fun sendRouteUpdate(r: RouteEntity): retrofit2.Response<Map<String, Any?>> =
        api.sendRouteUpdate(
            querys = commonQuery(),
            fields = buildMap {
                put("routeid", r.id.toFormPart())
                put("status", r.status.orEmpty().toFormPart())
                // start and stop are left out of the form unless isValidTimestamp accepts them.
                if (r.start.isValidTimestamp()) put("start", r.start!!.toFormPart())
                if (r.stop.isValidTimestamp()) put("stop", r.stop!!.toFormPart())
                put("startsurvey", r.startsurvey.orEmpty().toFormPart())
                put("stopsurvey", r.stopsurvey.orEmpty().toFormPart())
            },
        )

    private suspend fun sendRouteEventsUpdate(e: RouteEventEntity): retrofit2.Response<Map<String, Any?>> =
        api.sendRouteEventsUpdate(
            querys = commonQuery(),
            fields = mapOf(
                "line" to e.line.orEmpty().toFormPart(),
                "type" to e.type.orEmpty().toFormPart(),
                "route" to e.route.orEmpty().toFormPart(),
                "date" to e.date.orEmpty().toFormPart(),
                "comments" to e.comments.orEmpty().toFormPart(),
                "mileage" to e.mileage.orEmpty().toFormPart(),
                "survey" to e.survey.orEmpty().toFormPart(),
                "time" to e.time.orEmpty().toFormPart(),
                "cost" to e.cost.orEmpty().toFormPart(),
                "extratime" to e.extratime.orEmpty().toFormPart(),
                "task" to e.task.orEmpty().toFormPart(),
            ),
        )

    private suspend fun sendUserUpdate(u: UserEntity): retrofit2.Response<Map<String, Any?>> =
        api.sendUserUpdate(
            querys = commonQuery(),
            fields = mapOf(
                "userid" to u.id.toFormPart(),
                "codenumber" to u.codenumber.orEmpty().toFormPart(),
            ),
        )

    /* -------------------- Photo upload (PictureUpdate-equivalent) -------------------- */

    /**
     * Per-task photo upload loop. Uploads a pending signature first
     * (`number=0`), then walks photos in order (3-digit zero-padded
     * indices starting at 1), uploading each one until the server
     * confirms it. Resumes from the last acknowledged `pictures2` so
     * already-confirmed shots aren't re-uploaded. Stops at the first
     * failed upload or missing file.
     */
    private suspend fun uploadAllPicturesForTask(task: TaskEntity) {
        // 0) Signature first. A failed signature upload stops this task
        // until the next round.
        if (!task.signaturesent) {
            val sigFile = AppConstants.getSignatureFile(context, task.id)
            // With no signature file, nothing is uploaded and signaturesent stays false, so the
            // check repeats next round. Photos still go out.
            if (sigFile != null) {
                val sigBody = sigFile.asRequestBody("image/jpeg".toMediaTypeOrNull())
                val sigPart = MultipartBody.Part.createFormData("userfile", sigFile.name, sigBody)
                val ok = runRequest("signature") {
                    api.sendPictureUpdate(
                        querys = commonQuery(),
                        repeat = null,
                        fields = mapOf(
                            "taskid" to task.id.toFormPart(),
                            "number" to "0".toFormPart(),
                            "filename" to sigFile.name.toFormPart(),
                        ),
                        file = sigPart,
                    )
                }
                // A failed signature upload skips this task's photos until the next round. Other
                // tasks in the outer loop are still attempted.
                if (!ok) return
                repository.markSignatureAsSent(task.id)
            }
        }

        // Non-numeric or null counts read as 0. Example: pictures "5" and pictures2 "2" upload
        // slots 3, 4 and 5.
        val requiredCount = task.pictures?.toIntOrNull() ?: 0
        var sentCount = task.pictures2?.toIntOrNull() ?: 0
        if (sentCount >= requiredCount) {
            // Nothing to upload: just clear the pending flag.
            repository.markPicturesAsSent(task.id, sentCount)
            return
        }
        while (sentCount < requiredCount) {
            val nextIdx = sentCount + 1
            val file = pictureFileFor(task.id, nextIdx)
            // Slots are sent strictly in order. A missing file stops this task, so later slots
            // wait until that file exists.
            if (file == null || !file.exists()) {
                // Example: task 42, slot 7 gives "Picture missing: Task_42_007.jpg".
                val msg = "Picture missing: Task_${task.id}_${"%03d".format(nextIdx)}.jpg"
                lastMessagePicturesOut = msg
                AppConstants.logE(TAG, msg)
                lastFailure = msg
                break
            }
            // Only the final slot of the batch is sent with repeat=1; every earlier slot sends
            // null.
            val isLast = nextIdx == requiredCount
            val body = file.asRequestBody("image/jpeg".toMediaTypeOrNull())
            val part = MultipartBody.Part.createFormData("userfile", file.name, body)
            val ok = runRequest("picture") {
                api.sendPictureUpdate(
                    querys = commonQuery(),
                    repeat = if (isLast) 1 else null,
                    fields = mapOf(
                        "taskid" to task.id.toFormPart(),
                        "number" to nextIdx.toString().toFormPart(),
                        "filename" to file.name.toFormPart(),
                    ),
                    file = part,
                )
            }
            if (!ok) break
            sentCount = nextIdx
            // Persisted after each confirmed upload, so an interrupted round resumes at the next
            // unsent index.
            repository.markPicturesAsSent(task.id, sentCount)
            // Push fractional progress (sentCount/requiredCount) to the
            // progress listeners. Guard against a pictures==0 task.
            if (requiredCount > 0) {
                // Example: 2 of 5 sent emits 0.4.
                SyncNotifications.emitPictureProgress(sentCount.toFloat() / requiredCount.toFloat())
            }
        }
    }

    /**
     * Symmetric load-pictures upload loop. Identical shape to
     * [uploadAllPicturesForTask] except for the file naming convention
     * (`Load_<taskId>_<idx>.jpg`), the `loadpictures` / `loadpictures2`
     * DB columns, the flag it clears, and no signature step.
     */
    private suspend fun uploadAllLoadPicturesForTask(task: TaskEntity) {
        val requiredCount = task.loadpictures?.toIntOrNull() ?: 0
        var sentCount = task.loadpictures2?.toIntOrNull() ?: 0
        if (sentCount >= requiredCount) {
            // Same early-exit as the unload branch: nothing to upload,
            // just clear the pending flag so the next round doesn't
            // re-attempt the same batch.
            repository.markLoadPicturesAsSent(task.id, sentCount)
            return
        }
        while (sentCount < requiredCount) {
            val nextIdx = sentCount + 1
            val file = loadPictureFileFor(task.id, nextIdx)
            if (file == null || !file.exists()) {
                val msg = "Load picture missing: Load_${task.id}_${"%03d".format(nextIdx)}.jpg"
                lastMessageLoadPicturesOut = msg
                AppConstants.logE(TAG, msg)
                lastFailure = msg
                break
            }
            val isLast = nextIdx == requiredCount
            val body = file.asRequestBody("image/jpeg".toMediaTypeOrNull())
            val part = MultipartBody.Part.createFormData("userfile", file.name, body)
            val ok = runRequest("loadpicture") {
                api.sendPictureUpdate(
                    querys = commonQuery(),
                    repeat = if (isLast) 1 else null,
                    fields = mapOf(
                        "taskid" to task.id.toFormPart(),
                        "number" to nextIdx.toString().toFormPart(),
                        "filename" to file.name.toFormPart(),
                    ),
                    file = part,
                )
            }
            if (!ok) break
            sentCount = nextIdx
            repository.markLoadPicturesAsSent(task.id, sentCount)
            // See matching tick in uploadAllPicturesForTask above.
            if (requiredCount > 0) {
                SyncNotifications.emitPictureProgress(sentCount.toFloat() / requiredCount.toFloat())
            }
        }
    }

    /* -------------------- Helpers -------------------- */

    /**
     * Run a single API call, swallowing exceptions. The caller stops its
     * loop on the first failure, leaving the row dirty for the next
     * round.
     *
     * The HTTP-level "successful" status code is NOT enough — the server
     * can return 200 OK with a status not starting with "S" to reject
     * the data.
     *
     * Every server response is also broadcast to [SyncNotifications].
     *
     * @return `true` if this call completed with HTTP 2xx AND server
     *   status starting with "S"; `false` on any failure.
     */
    private suspend fun runRequest(
        tag: String,
        request: suspend () -> retrofit2.Response<Map<String, Any?>>,
    ): Boolean {
        return try {
            val resp = request()
            if (!resp.isSuccessful) {
                // A non-2xx response body is never parsed; only the HTTP code is reported.
                handleNetworkFailure(tag, "HTTP ${resp.code()}")
                return false
            }
            // Parse the first status section for both success-detection
            // and UI broadcast.
            val firstMsg = resp.body()?.firstStatusSection()
            val serverStatus = firstMsg?.get("status") as? String
            val serverMsg = firstMsg?.get("message") as? String
            // Only a status beginning with uppercase "S" counts as accepted. A missing body,
            // section or status counts as rejected.
            val ok = serverStatus?.startsWith("S") == true
            // The "signature" tag matches no branch in setLastMessage, so signature responses
            // update no per-endpoint message.
            setLastMessage(tag, serverMsg)
            // Broadcast EVERY response (success or failure).
            SyncNotifications.emit(SyncNotifications.Event.Refresh(serverMsg))
            if (!ok) {
                AppConstants.logE(
                    TAG,
                    "[$tag] server rejected: status=$serverStatus msg=$serverMsg",
                )
                // A blank or missing message falls back to the status text. With no status at all
                // this reads "server refused (null)".
                lastFailure = serverMsg.takeUnless { it.isNullOrBlank() }
                    ?: "server refused ($serverStatus)"
                return false
            }
            true
        } catch (ex: Throwable) {
            // Any thrown error becomes a false result. Its message is used, or the exception class
            // name when the message is null.
            handleNetworkFailure(tag, ex.message ?: ex.javaClass.simpleName)
            false
        }
    }

    private fun handleNetworkFailure(tag: String, message: String) {
        setLastMessage(tag, message)
        lastFailure = message
        AppConstants.logE(TAG, "[$tag] network failure: $message")
        SyncNotifications.emit(SyncNotifications.Event.Refresh(message))
    }

    /**
     * Unknown tags are ignored.
     */
    private fun setLastMessage(tag: String, message: String?) {
        when (tag) {
            "task" -> lastMessageTasksOut = message
            "user" -> lastMessageUsersOut = message
            "route" -> lastMessageRoutesOut = message
            "routeevent" -> lastMessageRouteEventsOut = message
            "line" -> lastMessageLinesOut = message
            "picture" -> lastMessagePicturesOut = message
            "loadpicture" -> lastMessageLoadPicturesOut = message
        }
    }

    /**
     * Rebuilt for each request, so changes to the settings or device id take effect on the next
     * call. language is always "en".
     */
    private fun commonQuery(): Map<String, String> = mapOf(
        "dbname" to AppConstants.settingDatabase,
        "phoneno" to AppConstants.settingPhoneNumber,
        "phoneid" to AppConstants.deviceId,
        "language" to "en",
    )

    /**
     * Source `.jpg` for photo slot [oneBasedIndex] of [taskId], named
     * `Task_${id}_%03d` — 3-digit zero-padded index.
     *
     * Returns `null` if the Pictures directory doesn't exist and can't
     * be created.
     */
    private fun pictureFileFor(taskId: String, oneBasedIndex: Int): File? {
        val dir = File(context.filesDir, "Pictures")
        // mkdirs is only tried when the directory is absent. If it cannot be created, the caller
        // treats the slot as a missing picture.
        if (!dir.exists() && !dir.mkdirs()) return null
        // Example: index 7 gives "007". The width is a minimum, so 1234 stays "1234".
        val suffix = "%03d".format(oneBasedIndex)
        return File(dir, "Task_${taskId}_$suffix.jpg")
    }

    /**
     * Counterpart of [pictureFileFor] for load-path photos, named
     * `Load_${id}_%03d`.
     */
    private fun loadPictureFileFor(taskId: String, oneBasedIndex: Int): File? {
        val dir = File(context.filesDir, "Pictures")
        if (!dir.exists() && !dir.mkdirs()) return null
        val suffix = "%03d".format(oneBasedIndex)
        return File(dir, "Load_${taskId}_$suffix.jpg")
    }


    companion object {
        private const val TAG = "SyncManager"
    }
}
