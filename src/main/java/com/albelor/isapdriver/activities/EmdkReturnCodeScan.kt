/*
 * Holds a line and a scanned barcode, and when invoked passes both to the activity's suspending
 * return-code action.
 */
package com.albelor.isapdriver.activities

import databaseHelper.linesManagement.LineEntity

internal class EmdkReturnCodeScan(
    private val activity: LinesListActivity,
    private val base: LineEntity,
    private val barcode: String,
){
    suspend operator fun invoke(){
        activity.returnCodeAction(base, barcode)
    }
}
