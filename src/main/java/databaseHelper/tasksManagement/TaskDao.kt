package databaseHelper.tasksManagement

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import helper.TaskMerge

@Dao
interface TaskDao {

    /**
     * REPLACE overwrites the full row, so the dirty, signature and picture flags and counts come
     * from the given entity.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAllTasks(tasks: List<TaskEntity>)

    // add a single task
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTask(task: TaskEntity)

    // merge each incoming task with its local copy; tasks the merge drops are not written
    @Transaction
    suspend fun upsertSyncedTasks(incoming: List<TaskEntity>): Int {
        // The whole table is read inside the transaction, so the merge compares against the
        // current local rows.
        val existing = getAllTasks().associateBy { it.id }
        // The merge gets null when there is no local copy. A null result leaves that task
        // unwritten.
        val toWrite = incoming.mapNotNull { TaskMerge.merge(existing[it.id], it) }
        insertAllTasks(toWrite)
        // Counts written tasks, not incoming ones.
        return toWrite.size
    }

    @Query("SELECT * FROM tasks")
    suspend fun getAllTasks(): List<TaskEntity>

    // 🔹 Holt nur Tasks einer bestimmten Route
    @Query("SELECT * FROM tasks WHERE route = :route")
    suspend fun getByRoute(route: String): List<TaskEntity>

    /**
     * Open stops (status empty, N or O), in orderfield order.
     */
    @Query("SELECT * FROM tasks WHERE route = :route AND (status IS NULL OR status IN ('', 'N', 'O')) ORDER BY orderfield ASC")
    suspend fun getPendingTasksByRoute(route: String): List<TaskEntity>

    /**
     * The route's open stops (status empty, N or O): the task list's OPEN view.
     */
    @Query("SELECT * FROM tasks WHERE route = :route AND (status IS NULL OR status IN ('', 'N', 'O')) ORDER BY orderfield ASC")
    suspend fun getUncompletedTasks(route: String): List<TaskEntity>

    /**
     * Every stop of the route, whatever its status (the task list's ALL view), so this list also
     * contains every task returned by getUncompletedTasks.
     */
    @Query("SELECT * FROM tasks WHERE route = :route ORDER BY orderfield ASC")
    suspend fun getCompletedTasks(route: String): List<TaskEntity>

    // the tasks with unsent changes
    @Query("SELECT * FROM tasks WHERE dirty = 1")
    suspend fun getDirtyTasks(): List<TaskEntity>

    // look up one task by id
    @Query("SELECT * FROM tasks WHERE id = :taskId")
    suspend fun getTaskById(taskId: String): TaskEntity?

    @Update
    suspend fun updateTask(task: TaskEntity)

    /**
     * Matches by primary key and deletes even if unsent flags are set.
     */
    @Delete
    suspend fun deleteTask(task: TaskEntity)

    /**
     * Also removes tasks with unsent changes, pictures or signatures.
     */
    @Query("DELETE FROM tasks")
    suspend fun deleteAllTasks()

    // write the saved task fields without overwriting orderingid, tourid or pod_uuid
    @Query("UPDATE tasks SET status = :status, reason = :reason, comments = :comments, pictures = :pictures, signature = :signature, signaturetime = :signaturetime, dirty = COALESCE(:dirty, dirty) WHERE id = :taskId")
    suspend fun updateTaskRow(taskId: String, status: String, reason: String, comments: String, pictures: String, signature: String?, signaturetime: String?, dirty: Boolean?): Int

    // save the customer signature and mark the task unsent, so the task goes out again with its
    // signature and time (signaturesent 0 = signature image still to be sent; it goes out with
    // the task's pictures, dirty2)
    @Query("UPDATE tasks SET signature = :signature, signaturetime = :signaturetime, signaturesent = 0, dirty2 = 1, dirty = 1 WHERE id = :taskId")
    suspend fun updateTaskSignature(taskId: String, signature: String, signaturetime: String?)

    // signature uploaded: clear the marker, but only if the task itself is clean
    @Query("UPDATE tasks SET signaturesent = 1 WHERE id = :taskId AND dirty = 0")
    suspend fun markSignatureAsSent(taskId: String)

    // tasks with unsent picture changes
    @Query("SELECT * FROM tasks WHERE dirty2 = 1")
    suspend fun getDirtyPictures(): List<TaskEntity>

    // tasks with unsent loading picture changes
    @Query("SELECT * FROM tasks WHERE dirty3 = 1")
    suspend fun getDirtyLoadPictures(): List<TaskEntity>

    // store the count of pod photos sent so far, which the photo upload resumes from
    @Query("UPDATE tasks SET pictures2 = :pictures2Count, dirty2 = 1 WHERE id = :taskId")
    suspend fun updatePictures2(taskId: String, pictures2Count: String)

    // store the count of loading photos sent so far, which the upload resumes from
    @Query("UPDATE tasks SET loadpictures2 = :loadpictures2Count, dirty3 = 1 WHERE id = :taskId")
    suspend fun updateLoadPictures2(taskId: String, loadpictures2Count: String)

    // every pod photo is sent: clear the marker (pictures2 already holds the sent count, which
    // the photo upload resumes from)
    @Query("UPDATE tasks SET dirty2 = 0 WHERE id = :taskId")
    suspend fun markAllPicturesAsSent(taskId: String)

    // every loading photo is sent: clear the marker (loadpictures2 holds the sent count)
    @Query("UPDATE tasks SET dirty3 = 0 WHERE id = :taskId")
    suspend fun markAllLoadPicturesAsSent(taskId: String)

    // mark a picture task dirty only if the task itself is still dirty
    @Query("UPDATE tasks SET dirty2 = 1 WHERE id = :taskId AND dirty = 1")
    suspend fun markTaskAsDirtyPictures(taskId: String, pictures: String)

    // store the load photo count and mark a load picture task dirty, only if the task itself is
    // still dirty
    @Query("UPDATE tasks SET loadpictures = :loadpictures, dirty3 = 1 WHERE id = :taskId AND dirty = 1")
    suspend fun markTaskAsDirtyLoadPictures(taskId: String, loadpictures: String)

    // clear task-dirty; pictures (dirty2), load pictures (dirty3) and the signature (signaturesent)
    // keep their own flags and are sent after the task
    @Query("UPDATE tasks SET dirty = 0 WHERE id = :taskId")
    suspend fun markTaskAsSent(taskId: String)

    // Clears task-dirty regardless of the other dirty flags.
    @Query("UPDATE tasks SET dirty = 0, dirty2 = 0, dirty3 = 0 WHERE id = :taskId")
    suspend fun markTaskAsNotSent(taskId: String)

    // store the extra lines of a task
    @Query("UPDATE tasks SET extralines = :extralines WHERE id = :taskId")
    suspend fun updateExtraLines(taskId: String, extralines: String)

    // keeps the task-dirty flag as it is
    @Query("UPDATE tasks SET extralines = :extralines WHERE id = :taskId")
    suspend fun updateExtraLinesAfterChange(taskId: String, extralines: String)

    // store signature and signaturetime
    @Query("UPDATE tasks SET signature = :signature, signaturetime = :signaturetime WHERE id = :taskId")
    suspend fun storeSignature(taskId: String, signature: String, signaturetime: String)

    // count every unsent task across all routes
    @Query("SELECT COUNT(*) FROM tasks WHERE dirty = 1")
    suspend fun countDirtyTasks(): Int

    /**
     * Counts tasks, not photos, so a task with several unsent photos counts once. updatePictures2
     * and markTaskAsDirtyPictures set the flag. markAllPicturesAsSent and markTaskAsNotSent clear
     * it.
     */
    @Query("SELECT COUNT(*) FROM tasks WHERE dirty2 = 1")
    suspend fun countDirtyPictures(): Int

    /**
     * Counts tasks, not photos. updateLoadPictures2 and markTaskAsDirtyLoadPictures set the flag.
     * markAllLoadPicturesAsSent and markTaskAsNotSent clear it.
     */
    @Query("SELECT COUNT(*) FROM tasks WHERE dirty3 = 1")
    suspend fun countDirtyLoadPictures(): Int

    // the changed tasks of one route
    @Query("SELECT * FROM tasks WHERE dirty = 1 AND route = :routeId")
    suspend fun getDirtyTasksForRoute(routeId: String): List<TaskEntity>

    /**
     * The route column is compared with the route id given.
     */
    @Query("SELECT * FROM tasks WHERE dirty2 = 1 AND route = :routeId")
    suspend fun getDirtyPicturesForRoute(routeId: String): List<TaskEntity>

    /**
     * Same route filter as getDirtyPicturesForRoute, but for loading photos.
     */
    @Query("SELECT * FROM tasks WHERE dirty3 = 1 AND route = :routeId")
    suspend fun getDirtyLoadPicturesForRoute(routeId: String): List<TaskEntity>

}
