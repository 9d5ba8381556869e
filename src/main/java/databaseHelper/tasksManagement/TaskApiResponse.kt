/*
 * Top-level response whose single tasks field holds the status and rows.
 */
package databaseHelper.tasksManagement

data class TaskApiResponse(
    val tasks: TasksWrapper
)
