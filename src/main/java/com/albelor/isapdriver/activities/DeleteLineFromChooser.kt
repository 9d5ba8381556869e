package com.albelor.isapdriver.activities

import databaseHelper.linesManagement.LineEntity

/**
 * Deletes the chosen line, refreshes its task's extra lines and reloads the list.
 */
suspend fun LinesListActivity.deleteLineFromChooser(line: LineEntity) {
    // Unlike the swipe reset, this plays no sound.
    db.lineDao().deleteLine(line)
    refreshExtraLines(line.task)
    loadLines()
}
