/*
 * Completes a suspended reason prompt with the code "F" when the attached view is clicked, then
 * closes the dialog that showed it.
 */
package com.albelor.isapdriver.activities

import android.view.View
import androidx.appcompat.app.AlertDialog
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

class ManualScanReasonFListener(
    private val cont: CancellableContinuation<String?>,
    private val popupWindow: AlertDialog
) : View.OnClickListener {
    override fun onClick(it: View?) {
        cont.resume("F")
        popupWindow.dismiss()
    }
}
