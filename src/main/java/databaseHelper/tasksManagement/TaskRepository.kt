/*
 * Keeps local tasks in the Room database and refreshes them from a remote API. Local adds and
 * edits are stored with isDirty set, and syncTasks writes the fetched list back through the DAO's
 * merge.
 */
package databaseHelper.tasksManagement

import android.app.Activity
import android.content.Context

import com.example.isapscanner.APISetup.API
import com.example.isapscanner.utils.AppConstants

import databaseHelper.AppDatabase

class TaskRepository(context: Context) {

    /**
     * Taken from the database for the constructor's context; every method except syncTasks uses
     * it.
     */
    private val taskDao: TaskDao = AppDatabase.getDatabase(context).taskDao()

    /** ➕ Add new task */
    suspend fun addTask(task: TaskEntity) {
        // Each added task is stored as dirty, marking a local change that has not been sent.
        taskDao.insertTask(task.copy(isDirty = true))
    }

    /** 📋 Get all tasks */
    suspend fun getAllTasks(): List<TaskEntity> {
        return taskDao.getAllTasks()
    }

    /** ✏️ Update task */
    suspend fun updateTask(task: TaskEntity) {
        taskDao.updateTask(task.copy(isDirty = true))
    }

    /** ❌ Delete task */
    suspend fun deleteTask(task: TaskEntity) {
        // The task is removed as given, without being marked dirty.
        taskDao.deleteTask(task)
    }


    /**
     * Returns true for any successful HTTP response, even when the body holds no tasks, and false
     * otherwise; failures thrown by the call propagate to the caller.
     */
    suspend fun syncTasks(
        activity: Activity,
        language: String,
        action: String,
        dbname: String,
        number: String,
        deviceId: String,
        date: String
    ): Boolean {

        // The database comes from the given activity, so this method's DAO shadows the class
        // field.
        val db = AppDatabase.getDatabase(activity)
        val taskDao = db.taskDao()

        // 🔹 API call
      val api = API.getAPI(activity)

        val response = api.getTasks(
            language,
            action,
            dbname,
            number,
            deviceId,
            date
        )


            // Logs the full request URL, including query values, before the result is checked.
            AppConstants.logD("Action=> ", response.raw().request().url().toString())
        if (response.isSuccessful) {

            val task = response.body()
            val tasks = task?.tasks

            // A missing body, task list or table stores nothing and still counts as a successful
            // sync.
            if (task == null || tasks == null || tasks.table == null) {
                emptyList<Any>()
            } else {
                // The fetched tasks are stored; tasks with unsent local changes keep them.
                taskDao.upsertSyncedTasks(tasks.table)
            }

            return true
        } else {
            return false
        }
    }

    suspend fun syncDirtyUsers() {
        // 🔹 Loads all local tasks; nothing is sent yet
        val dirtyTasks = taskDao.getAllTasks()
    }
}
