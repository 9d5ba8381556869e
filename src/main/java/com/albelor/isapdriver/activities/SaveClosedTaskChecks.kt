package com.albelor.isapdriver.activities

/** Saves the closed task with the given status and reason. */
internal suspend fun TasksCloseActivity.saveClosedTaskWithChecks(buttonStatus: String, selectedReason: String) {
    saveClosedTask(buttonStatus, selectedReason)
}
