/*
 * Completes a suspended yes/no confirmation with false when the dialog button it is attached to is
 * clicked.
 */
package com.albelor.isapdriver.activities

import android.content.DialogInterface
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

class BoxConfirmNoListener(
    private val cont: CancellableContinuation<Boolean>
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, id: Int) {
        cont.resume(false)
    }
}
