package com.albelor.isapdriver.activities

/** Resolves a scanned barcode to one or more line rows and updates their scan quantity. */

internal suspend fun LinesListActivity.runScanQuantityUpdate(scannedCode: String, isManualEntry: Boolean) {
    // Blank input returns silently; only a non-blank code with no matches shows the unrecognised
    // dialog.
    if (scannedCode.isBlank()) {
        return
    }

    val arrLinesByBarcode = findLinesForScan(scannedCode)
    if (arrLinesByBarcode.isEmpty()) {
        showCodeNotRecognisedDialog(scannedCode)
        return
    }

    applyScanToMatches(arrLinesByBarcode, isManualEntry)
    loadLines()
}
