package com.albelor.isapdriver.activities

import helper.PrintedName

/** Opens the signature dialog, prefilled with the entered name or else from the task's
 *  signature and person, honouring the signature-suggestions setting. */
internal suspend fun TasksCloseActivity.showSignatureFromSettings() {
    // Any value other than "1", including null, turns suggestions off.
    val suggestEnabled = db.settingDao().getValue("kSignatureSuggest") == "1"
    // A name already entered takes precedence over one built from the task.
    val prefill = signatureName ?: PrintedName.initial(TasksCloseActivity.objTask?.signature, TasksCloseActivity.objTask?.person, suggestEnabled)
    showSignatureDialog(prefill)
}
