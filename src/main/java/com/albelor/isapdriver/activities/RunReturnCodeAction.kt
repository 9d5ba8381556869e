package com.albelor.isapdriver.activities

import databaseHelper.linesManagement.LineEntity

internal suspend fun LinesListActivity.runReturnCodeAction(baseLine: LineEntity, scannedCode: String?) {
    // Throws NullPointerException when scannedCode is null.
    returnCodeAction(baseLine, scannedCode!!)
}
