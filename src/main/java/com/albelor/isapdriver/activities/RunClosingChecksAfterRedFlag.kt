package com.albelor.isapdriver.activities

import kotlin.jvm.internal.Ref

/** Continue the closing checks after the RED flag code was entered. */
internal suspend fun TasksCloseActivity.runClosingChecksAfterRedFlag(
    buttonStatus: String,
    selectedReason: Ref.ObjectRef<String>
) {
    // The reason is read only now, so a change made during the dialog counts.
    runClosingChecks(buttonStatus, selectedReason.element)
}
