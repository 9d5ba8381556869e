/*
 * Runs the closing checks, first asking for the RED flag code when the kValidationRED setting,
 * button status and task flag require it.
 */
package com.albelor.isapdriver.activities

import androidx.lifecycle.lifecycleScope
import helper.RedFlagCode
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/** Asks for the RED flag code when required, then runs the closing checks. */
internal suspend fun TasksCloseActivity.checkRedFlag(
    buttonStatus: String,
    selectedReason: Ref.ObjectRef<String>
) {
    val redConfirmation = db.settingDao().getValue("kValidationRED")
    if (RedFlagCode.required(redConfirmation, buttonStatus, TasksCloseActivity.objTask?.flag)) {
        askRedFlagCode {
            // The ref itself is passed on, so its reason is read only when the checks run after
            // the prompt.
            lifecycleScope.launch {
                runClosingChecksAfterRedFlag(buttonStatus, selectedReason)
            }
        }
    } else {
        runClosingChecks(buttonStatus, selectedReason.element)
    }
}
