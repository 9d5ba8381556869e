package com.albelor.isapdriver.activities

import databaseHelper.linesManagement.LineEntity
import helper.ScanSounds

/** Swipe deletes the line, refreshes its task's extra lines, plays the ok sound and reloads the list. */
suspend fun LinesListActivity.deleteSwipedReturnLine(line: LineEntity) {
    db.lineDao().deleteLine(line)
    // Runs after the delete so the refresh no longer sees the line.
    refreshExtraLines(line.task)
    ScanSounds.ok()
    loadLines()
}
