package helper

import databaseHelper.tasksManagement.TaskEntity

// Merges a local task record with the one received from the server
object TaskMerge {
    // Returns the task to store, or null when the local task has unsent changes and is kept
    fun merge(local: TaskEntity?, server: TaskEntity): TaskEntity? {
        if (local == null) return server
        // A local task with any unsent change is never overwritten.
        if (local.dirty || local.dirty2 || local.dirty3) return null
        val completed = local.status in setOf("S", "P", "F")
        // A local signature on a task that is not completed survives when the server has none.
        // "0000-00-00 00:00:00" counts as no time.
        if (!completed && hasTime(local.signaturetime) && !hasTime(server.signaturetime))
        {
            return server.copy(
                signature = local.signature,
                signaturetime = local.signaturetime
            )
        }
        return server
    }

    private fun hasTime(value: String?): Boolean =
        !value.isNullOrBlank() && value != "0000-00-00 00:00:00"
}
