/*
 * Pairs the response status with the list of TaskEntity rows returned.
 */
package databaseHelper.tasksManagement

data class TasksWrapper(
    val status: StatusResponse,
    val table: List<TaskEntity>
)
