/*
 * Removes a swiped line from the database, plays the success sound, then reloads the list.
 */
package com.albelor.isapdriver.activities

import databaseHelper.linesManagement.LineEntity
import helper.ScanSounds

internal suspend fun LinesListActivity.deleteSwipedLine(line: LineEntity) {
    db.lineDao().deleteLine(line)
    ScanSounds.ok()
    loadLines()
}
