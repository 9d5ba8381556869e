/*
 * Downloads one route's routes, tasks and lines from the server in that fixed order, stores them
 * in the local database, and reports counts plus newly cancelled tasks and lines. Each stage runs
 * only if the previous HTTP call succeeded, and the tasks stage decides which task IDs the lines
 * stage accepts. Incremental downloads send a per-route cursor kept in preferences, and the
 * cursors are saved only after all three stages succeed, so a failed run starts again from the old
 * cursors. A separate check compares the route's expected task count with the tasks stored
 * locally.
 */
package databaseHelper.syncManagement

import android.content.Context

import com.example.isapscanner.APISetup.API
import com.example.isapscanner.utils.AppConstants
import com.example.isapscanner.utils.AppPreference

import databaseHelper.AppDatabase
import databaseHelper.linesManagement.LineEntity
import databaseHelper.linesManagement.LineStore
import databaseHelper.tasksManagement.TaskEntity

import helper.ServerClockStore

class DataDownloader(context: Context) {

    private val context = context.applicationContext
    /**
     * The application context is kept so the downloader does not hold a shorter-lived context
     * alive.
     */
    private val db = AppDatabase.getDatabase(this.context)

    data class Result(
        val ok: Boolean,
        val tasksReceived: Int = 0,
        val linesReceived: Int = 0,
        val cancelledLines: List<LineEntity> = emptyList(),
        val cancelledTasks: List<TaskEntity> = emptyList(),
        val message: String? = null
    ) {
        // An ok result with zero counts and empty lists reports false here.
        val hasChanges: Boolean
            get() = tasksReceived > 0 || linesReceived > 0 ||
                    cancelledTasks.isNotEmpty() || cancelledLines.isNotEmpty()
    }

    data class Completeness(val routeId: String, val downloaded: Int, val expected: Int) {
        /**
         * The check method creates this only when downloaded is below expected, so the value is
         * positive there; for example, 12 expected and 9 downloaded gives 3.
         */
        val missing: Int get() = expected - downloaded
    }

    /**
     * With full set, every cursor is an empty string, which asks the server for everything.
     */
    suspend fun forceResync(routeId: String, driverName: String?) = refresh(routeId, driverName, full = true)

    suspend fun refresh(routeId: String, driverName: String?, full: Boolean): Result {
        if (!AppConstants.isInternetAvailable(context)) {
            return Result(ok = false, message = "No internet connection")
        }
        val api = API.getAPI(context)
        val lang = "en"
        // A blank name is sent as null, the same as no driver.
        val driver = driverName?.takeIf { it.isNotBlank() }
        return try {
            val routesResponse = api.getRoutesFor(
                lang,
                "routes",
                AppConstants.settingDatabase,
                AppConstants.settingPhoneNumber,
                AppConstants.deviceId,
                cursor("routes", routeId, full),
                driver,
                routeId
            )
            if (!routesResponse.isSuccessful) {
                return Result(false, message = "Routes download failed (${routesResponse.code()})")
            }
            // Only rows for this route are upserted; a missing body skips the write without
            // failing the run.
            routesResponse.body()?.routes?.table?.let { table ->
                db.routeDao().upsertSyncedRoutes(table.filter { it.id == routeId })
            }

            val tasksResponse = api.getTasksFor(
                lang,
                "tasks",
                AppConstants.settingDatabase,
                AppConstants.settingPhoneNumber,
                AppConstants.deviceId,
                cursor("tasks", routeId, full),
                driver,
                routeId
            )
            if (!tasksResponse.isSuccessful) {
                return Result(false, message = "Tasks download failed (${tasksResponse.code()})")
            }
            val tasks = tasksResponse.body()?.tasks?.table.orEmpty().filter { it.route == routeId }
            val dao = db.taskDao()
            // The local snapshot is read before the upsert, so the comparison below sees each
            // task's previous status.
            val local = dao.getByRoute(routeId).associateBy { it.id }
            // Tasks the server newly marks as cancelled ("X") that have no pending local edits
            val newCancellations = tasks.filter { remote ->
                val localTask = local[remote.id] ?: return@filter false
                // A task counts only if it already exists locally, changes to "X" in this response
                // and has none of the three dirty flags set; tasks not yet stored locally are
                // skipped.
                remote.status == "X" &&
                    localTask.status != "X" &&
                        !localTask.dirty &&
                        !localTask.dirty2 &&
                        !localTask.dirty3
            }
            dao.upsertSyncedTasks(tasks)

            // Local task IDs are included because an incremental response may omit unchanged
            // tasks, and their lines must still be accepted.
            val taskIds = (tasks.map { it.id } + local.keys).toSet()
            val linesResponse = api.getLinesFor(
                lang,
                "lines",
                AppConstants.settingDatabase,
                AppConstants.settingPhoneNumber,
                AppConstants.deviceId,
                cursor("lines", routeId, full),
                driver,
                routeId
            )
            if (!linesResponse.isSuccessful) {
                // The tasks are already written at this point, but the lines are not, and no
                // cursor is saved.
                return Result(
                    false,
                    tasksReceived = tasks.size,
                    message = "Lines download failed (${linesResponse.code()})"
                )
            }
            val lines = linesResponse.body()?.lines?.table.orEmpty().filter { it.task in taskIds }
            val newLineCancellations = LineStore.upsert(context, db, lines)

            ServerClockStore.remember(context, tasksResponse.body()?.tasks?.status?.time)
            // The cursors advance only here, after all three stages have succeeded.
            saveCursor("routes", routeId, routesResponse.body()?.routes?.status?.time)
            saveCursor("tasks", routeId, tasksResponse.body()?.tasks?.status?.time)
            saveCursor("lines", routeId, linesResponse.body()?.lines?.status?.time)
            Result(
                true,
                tasks.size,
                lines.size,
                newLineCancellations,
                newCancellations
            )
        } catch (e: Exception) {
            // Any exception, including one from a DAO write, becomes a failed result; writes made
            // before it are kept.
            Result(false, message = e.message ?: "Download failed")
        }
    }

    // Empty cursor requests a full download; otherwise the per-route cursor, falling back to the global one
    private fun cursor(scope: String, routeId: String, full: Boolean): String {
        if (full) return ""
        // For scope "tasks" and route "R7", the key is "lastRefresh_tasks_R7".
        val own = AppPreference.getSyncCursor(context, "lastRefresh_${scope}_$routeId")
        if (own.isNotBlank()) return own
        return AppPreference.getSyncCursor(
            context,
            when (scope) {
                "routes" -> AppPreference.KEY_LAST_SYNC_ROUTES
                "tasks" -> AppPreference.KEY_LAST_SYNC_TASKS
                else -> AppPreference.KEY_LAST_SYNC_LINES
            }
        )
    }

    private fun saveCursor(scope: String, routeId: String, serverTime: String?) {
        AppPreference.setSyncCursor(
            context,
            "lastRefresh_${scope}_$routeId",
            AppConstants.serverSyncTime(serverTime)
        )
    }

    suspend fun check(routeId: String): Completeness? {
        val route = db.routeDao().getRouteById(routeId) ?: return null
        // Returns null when the route is missing or its tasks field is not an integer; " 12 "
        // trims to 12, while "abc" gives null.
        val expected = route.tasks?.trim()?.toIntOrNull() ?: return null
        val downloaded = db.taskDao().getByRoute(routeId).size
        // Null also means the route is complete or has more tasks locally than expected.
        return if (downloaded < expected) Completeness(routeId, downloaded, expected) else null
    }
}
