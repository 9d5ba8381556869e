/*
 * Zeroes a swiped line's scanned quantity and records its id as the adapter's last scanned line
 * before reloading the list.
 */
package com.albelor.isapdriver.activities

import databaseHelper.linesManagement.LineEntity
import helper.ScanSounds

internal suspend fun LinesListActivity.resetSwipedLine(line: LineEntity) {
    db.lineDao().resetScannedQty(line.id.toString())
    adapterLines.lastScannedLineId = line.id
    ScanSounds.ok()
    loadLines()
}
