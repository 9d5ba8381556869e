/*
 * Finds, counts, reports and clears the unsent ("dirty") rows that the device holds for routes,
 * tasks, lines, task pictures, route events and users, using the DAOs of one shared AppDatabase.
 * The list queries take an optional route id, and a null or blank id falls back to the unfiltered
 * query. unsentReport merges tasks from three dirty-task queries with the tasks that own dirty
 * lines into one sorted job list, and unsentDetail joins that list with the stored last-send
 * preferences to build one text. The mark methods are called around uploads to set or clear the
 * flags, and the picture variants store the uploaded count before they decide whether to clear the
 * flag.
 */
package databaseHelper.syncManagement

import android.content.Context

import com.albelor.isapdriver.activities.SequenceComparator
import com.example.isapscanner.utils.AppPreference

import databaseHelper.AppDatabase
import databaseHelper.linesManagement.LineEntity
import databaseHelper.routeEventsManagement.RouteEventEntity
import databaseHelper.routesManagement.RouteEntity
import databaseHelper.tasksManagement.TaskEntity
import databaseHelper.userManagement.UserEntity

import helper.LogOffMessage
import helper.SyncStatusText
import helper.TaskStatus
import helper.UnsentWork

import databaseHelper.linesManagement.LineDao
import databaseHelper.routesManagement.RouteDao
import databaseHelper.routeEventsManagement.RouteEventDao
import databaseHelper.tasksManagement.TaskDao
import databaseHelper.userManagement.UserDao

class SyncRepository(context: Context) {

    /**
     * Holding the application context instead of the caller's keeps an Activity from being
     * retained by this object when preferences are read later.
     */
    private val appContext = context.applicationContext

    /**
     * The DAOs are fetched once at construction, so every method below works against the same
     * database instance.
     */
    private val db = AppDatabase.getDatabase(context)
    private val taskDao = db.taskDao()
    private val lineDao = db.lineDao()
    private val routeDao = db.routeDao()
    private val routeEventDao = db.routeEventDao()
    private val userDao = db.userDao()

    suspend fun dirtyLines(routeId: String? = null): List<LineEntity> {
        // isNullOrBlank treats null, "" and whitespace alike, so dirtyLines("  ") returns every
        // dirty line on the device.
        return if (routeId.isNullOrBlank()) {
            lineDao.getDirtyLines()
        } else {
            lineDao.getDirtyLinesForRoute(routeId)
        }
    }

    suspend fun dirtyTasks(routeId: String? = null): List<TaskEntity> {
        return if (routeId.isNullOrBlank()) {
            taskDao.getDirtyTasks()
        } else {
            taskDao.getDirtyTasksForRoute(routeId)
        }
    }

    suspend fun dirtyRoutes(routeId: String? = null): List<RouteEntity> {
        return if (routeId.isNullOrBlank()) {
            routeDao.getDirtyRoutes()
        } else {
            routeDao.getDirtyRoutesForRoute(routeId)
        }
    }

    /**
     * Returns tasks rather than picture rows: the tasks whose photo upload is still pending.
     */
    suspend fun dirtyPictures(routeId: String? = null): List<TaskEntity> {
        return if (routeId.isNullOrBlank()) {
            taskDao.getDirtyPictures()
        } else {
            taskDao.getDirtyPicturesForRoute(routeId)
        }
    }

    suspend fun dirtyLoadPictures(routeId: String? = null): List<TaskEntity> {
        return if (routeId.isNullOrBlank()) {
            taskDao.getDirtyLoadPictures()
        } else {
            taskDao.getDirtyLoadPicturesForRoute(routeId)
        }
    }

    /**
     * Route events and users have no route filter and always return every dirty row.
     */
    suspend fun dirtyRouteEvents(): List<RouteEventEntity> = routeEventDao.getDirtyRouteEvents()

    suspend fun dirtyUsers(): List<UserEntity> = userDao.getDirtyUsers()

    /**
     * Report of all work not yet uploaded: one entry per task that still has unsent data, sorted by
     * sequence, plus the counts of dirty routes, route events and users.
     *
     * `linesWithoutJob` counts dirty lines whose task cannot be found on the device.
     */
    suspend fun unsentReport(): UnsentWork.Report {
        // Every job with something still unsent: its own record dirty, a picture still waiting, or a
        // line not yet sent (the line's task is added as its owner).
        val taskById = linkedMapOf<String, TaskEntity>()
        // The map is keyed by task id, so a task that is dirty in several ways appears only once,
        // and a later query just overwrites the entry with the same id.
        taskDao.getDirtyTasks().forEach { taskById[it.id] = it }
        taskDao.getDirtyPictures().forEach { taskById[it.id] = it }
        taskDao.getDirtyLoadPictures().forEach { taskById[it.id] = it }

        // Lines are grouped by their task id, which may be null, so the loop below can attach each
        // group to its owning task.
        val dirtyLines = lineDao.getDirtyLines().groupBy { it.task }

        var linesWithoutJob = 0
        for ((taskId, lines) in dirtyLines) {
            // A null task id or a task missing from the table both count as orphans, so three
            // dirty lines pointing at an absent task add 3 to linesWithoutJob.
            val job = taskId?.let { taskDao.getTaskById(it) }
            if (job == null) {
                linesWithoutJob += lines.size
            } else if (taskById[job.id] == null) {
                taskById[job.id] = job
            }
        }

        val jobs = taskById.values
            .sortedWith(SequenceComparator())
            .map { task ->
                val finished = TaskStatus.isFinished(task.status)
                // Falls back to the raw id when jobLine returns null for this sequence and docnum.
                val title = LogOffMessage.jobLine(task.sequence, task.docnum) ?: "Task ${task.id}"
                // A task that was included only for its own dirty flags has no group here and
                // reports 0 unsent lines.
                val ownLinesUnsent = dirtyLines[task.id]?.size ?: 0
                // Pending photos and load photos are reported only for finished tasks. An
                // unfinished task with these flags set shows no photo part.
                val ownPhotosUnsent = task.dirty2 && finished
                val ownLoadPhotosUnsent = task.dirty3 && finished
                UnsentWork.Job(
                    title,
                    SyncStatusText.jobParts(task.dirty, ownLinesUnsent, ownPhotosUnsent, ownLoadPhotosUnsent)
                )
            }

        // These totals come from separate count queries and are not derived from the lists built
        // above.
        val others = UnsentWork.Others(
            routeDao.countDirtyRoutes(),
            routeEventDao.countDirtyRouteEvents(),
            userDao.countDirtyUsers(),
            linesWithoutJob
        )
        return UnsentWork.Report(jobs, others)
    }

    /** The whole unsent-work notice as one ready-to-show text. */
    suspend fun unsentDetail(): String {
        // A missing or non-numeric timestamp becomes 0L, and the send counts as ok only when the
        // stored string is exactly "true".
        val at = AppPreference.getStringPreference(appContext, AppPreference.KEY_LAST_SEND_AT).toLongOrNull() ?: 0L
        val ok = AppPreference.getStringPreference(appContext, AppPreference.KEY_LAST_SEND_OK) == "true"
        val note = AppPreference.getStringPreference(appContext, AppPreference.KEY_LAST_SEND_NOTE)
        return UnsentWork.describe(unsentReport(), SyncStatusText.lastSend(at, ok, note))
    }

    //Function to check if there is any dirty data in the tablet
    suspend fun isThereDirtyData(): Boolean {
        // Returns at the first table with a nonzero count, so the tables after it are not queried.
        if (routeDao.countDirtyRoutes() > 0) return true
        if (taskDao.countDirtyTasks() > 0) return true
        if (lineDao.countDirtyLines() > 0) return true
        if (taskDao.countDirtyPictures() > 0) return true
        if (taskDao.countDirtyLoadPictures() > 0) return true
        if (routeEventDao.countDirtyRouteEvents() > 0) return true
        if (userDao.countDirtyUsers() > 0) return true
        return false
    }

    /**
     * A line is identified by its task id together with its line value.
     */
    suspend fun markLineAsSent(taskId: String, line: String) {
        lineDao.markLineAsSent(taskId, line)
    }

    suspend fun markTaskAsSent(taskId: String) {
        taskDao.markTaskAsSent(taskId)
    }

    suspend fun markTaskAsNotSent(taskId: String) {
        taskDao.markTaskAsNotSent(taskId)
    }

    suspend fun markRouteAsSent(routeId: String) {
        routeDao.markRouteAsSent(routeId)
    }

    suspend fun markRouteEventAsSent(id: Int) {
        routeEventDao.markRouteEventAsSent(id)
    }

    suspend fun markUserAsSent(userId: String) {
        userDao.markUserAsSent(userId)
    }

    suspend fun markPicturesAsSent(taskId: String, newCount: Int) {
        // An unknown task id writes nothing and leaves every flag as it was.
        val task = taskDao.getTaskById(taskId) ?: return
        // Example: pictures "5" and newCount 3 store "3" and keep the flag; newCount 5 clears it.
        // A null or non-numeric count gives an expected value of 0, so any non-negative newCount
        // clears the flag.
        val expected = task.pictures?.toIntOrNull() ?: 0

        // Persist domain field first
        taskDao.updatePictures2(taskId, newCount.toString())

        // Only clear dirty when ALL expected pictures are uploaded
        if (newCount >= expected) {
            taskDao.markAllPicturesAsSent(taskId)
        }
    }

    suspend fun markSignatureAsSent(taskId: String) {
        taskDao.markSignatureAsSent(taskId)
    }

    suspend fun markLoadPicturesAsSent(taskId: String, newCount: Int) {
        val task = taskDao.getTaskById(taskId) ?: return
        // Same rule as for pictures, but using the loadpictures count and the updateLoadPictures2
        // field.
        val expected = task.loadpictures?.toIntOrNull() ?: 0

        // Persist domain field first
        taskDao.updateLoadPictures2(taskId, newCount.toString())

        // Only clear dirty when ALL expected load pictures are uploaded
        if (newCount >= expected) {
            taskDao.markAllLoadPicturesAsSent(taskId)
        }
    }

    suspend fun markTaskAsDirtyPictures(taskId: String, totalPictures: Int) {
        // The total is converted to a string before it is passed to the DAO, in the same way that
        // markPicturesAsSent stores its count.
        taskDao.markTaskAsDirtyPictures(taskId, totalPictures.toString())
    }

    suspend fun markTaskAsDirtyLoadPictures(taskId: String, totalLoadPictures: Int) {
        taskDao.markTaskAsDirtyLoadPictures(taskId, totalLoadPictures.toString())
    }

    /**
     * Sets the line dirty again, so the dirty-line queries above will return it to the next sync.
     */
    suspend fun markLineAsDirty(taskId: String, line: String) {
        lineDao.markLineAsDirty(taskId, line)
    }

    suspend fun markRouteAsDirty(routeId: String) {
        routeDao.markRouteAsDirty(routeId)
    }

    suspend fun updateUserCodeNumber(userId: String, codenumber: String) {
        userDao.updateUserCodeNumber(userId, codenumber)
    }
}
