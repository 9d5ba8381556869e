package com.albelor.isapdriver.activities

import helper.AutoScan

/** Reopens the camera scanner when [AutoScan] decides so from the `kAutoScan` setting, the task lock
 * and the EMDK state. */
internal suspend fun LinesListActivity.checkAutoScan() {
    val autoScanValue = db.settingDao().getValue("kAutoScan")
    // Only a task locked with "1" counts as delegate manager; a missing task does not.
    val isDelegateManager = LinesListActivity.objTask?.locked == "1"
    if (AutoScan.shouldReopenCamera(autoScanValue, isDelegateManager, isEmdkInitialized)) {
        startScanner()
    }
}
