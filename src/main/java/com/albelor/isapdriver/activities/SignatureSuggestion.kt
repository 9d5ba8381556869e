/*
 * Opens the signature dialog prefilled with signatureName when set, else with a name built from
 * the task's signature and person.
 */
package com.albelor.isapdriver.activities

import helper.PrintedName

/** Opens the signature dialog with the known or suggested printed name. */
internal suspend fun TasksCloseActivity.showSignatureSuggestion() {
    val s = db.settingDao().getValue("kSignatureSuggest")
    // Only the exact value "1" turns suggestion on; null or anything else leaves it off.
    val shouldSuggestNameFromSignature = s == "1"
    val initialName = if (signatureName != null) {
        signatureName!!
    } else {
        PrintedName.initial(
            TasksCloseActivity.objTask?.signature, TasksCloseActivity.objTask?.person, shouldSuggestNameFromSignature
        )
    }
    showSignatureDialog(initialName)
}
