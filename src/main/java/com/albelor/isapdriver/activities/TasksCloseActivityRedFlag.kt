package com.albelor.isapdriver.activities

import androidx.lifecycle.lifecycleScope
import helper.RedFlagCode
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/** If red-flag validation is configured and required, capture the code then run the
 *  closing checks; otherwise run them directly. */
internal suspend fun TasksCloseActivity.checkRedFlagAndClose(buttonStatus: String, selectedReason: Ref.ObjectRef<String>) {
    val validation = db.settingDao().getValue("kValidationRED")
    if (RedFlagCode.required(validation, buttonStatus, TasksCloseActivity.objTask?.flag)) {
        // The callback runs after the code dialog, outside this suspend call, so the checks need a
        // fresh coroutine tied to the activity's lifecycle.
        askRedFlagCode {
            lifecycleScope.launch { runClosingChecks(buttonStatus, selectedReason.element) }
        }
    } else {
        // No code needed: the checks run in the caller's coroutine.
        runClosingChecks(buttonStatus, selectedReason.element)
    }
}
