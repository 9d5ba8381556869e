package com.albelor.isapdriver.activities

/** Resolves a scanned barcode to one or more line rows and updates their scan quantity. */

internal suspend fun LinesListActivity.runScanQuantityUpdate(scannedQuantity: String, isManualEntry: Boolean) {
    // Blank input returns silently; only a non-blank code with no matches shows the unrecognised
    // dialog.
    if (scannedQuantity.isBlank()) {
        return
    }

    val arrLinesByBarcode = findLinesForScan(scannedQuantity)
    if (arrLinesByBarcode.isEmpty()) {
        showCodeNotRecognisedDialog(scannedQuantity)
        return
    }

    applyScanToMatches(arrLinesByBarcode, isManualEntry)
    loadTasks()
}
