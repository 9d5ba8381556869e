/*
 * Stores the ids of the open route and task as string preferences, with an empty string meaning
 * none, and reads blank values back as null. The restore methods return the entity passed in when
 * it is non-null. Otherwise they look it up by the stored id, waiting on the IO dispatcher until
 * the query returns.
 */
package helper

import android.content.Context
import com.example.isapscanner.utils.AppPreference
import databaseHelper.AppDatabase
import databaseHelper.routesManagement.RouteEntity
import databaseHelper.tasksManagement.TaskEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * Keeps the ids of the open route and task in [com.example.isapscanner.utils.AppPreference]
 * and rebuilds the entities from the local database when they are needed again.
 */
object SessionState {

    private const val KEY_ROUTE = "session_route_id"
    private const val KEY_TASK = "session_task_id"

    /**
     * A null id is saved as an empty string, which routeId then reads back as null.
     */
    fun rememberRoute(context: Context, routeId: String?) =
        AppPreference.setStringPreference(context, KEY_ROUTE, routeId ?: "")

    fun rememberTask(context: Context, taskId: String?) =
        AppPreference.setStringPreference(context, KEY_TASK, taskId ?: "")

    fun routeId(context: Context): String? =
        AppPreference.getStringPreference(context, KEY_ROUTE).takeUnless { it.isNullOrBlank() }

    fun taskId(context: Context): String? =
        AppPreference.getStringPreference(context, KEY_TASK).takeUnless { it.isNullOrBlank() }

    /**
     * Clearing writes empty strings for both keys rather than removing them.
     */
    fun clear(context: Context) {
        rememberRoute(context, null)
        rememberTask(context, null)
    }

    fun routeOrRestore(context: Context, current: RouteEntity?): RouteEntity? {
        if (current != null) return current
        // With no stored id, null is returned without touching the database.
        val id = routeId(context) ?: return null
        // runBlocking holds the calling thread, even the main thread, until the lookup completes.
        return runBlocking(Dispatchers.IO) {
            AppDatabase.getDatabase(context).routeDao().getRouteById(id)
        }
    }

    fun taskOrRestore(context: Context, current: TaskEntity?): TaskEntity? {
        if (current != null) return current
        val id = taskId(context) ?: return null
        return runBlocking(Dispatchers.IO) {
            AppDatabase.getDatabase(context).taskDao().getTaskById(id)
        }
    }
}
