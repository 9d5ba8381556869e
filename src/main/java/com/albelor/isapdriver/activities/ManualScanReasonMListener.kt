/*
 * Completes a suspended reason prompt with the code "M" when the attached view is clicked, then
 * closes the dialog; the result type also allows null.
 */
package com.albelor.isapdriver.activities

import android.view.View
import androidx.appcompat.app.AlertDialog
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

class ManualScanReasonMListener(
    private val cont: CancellableContinuation<String?>,
    private val popupWindow: AlertDialog
) : View.OnClickListener {
    override fun onClick(it: View?) {
                cont.resume("M")
                popupWindow.dismiss()
            }
}
