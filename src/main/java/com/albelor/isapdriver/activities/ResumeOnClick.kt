/*
 * Click listener that resumes a suspended coroutine when any dialog button is pressed.
 */
package com.albelor.isapdriver.activities

import android.content.DialogInterface
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class ResumeOnClick(private val continuation: CancellableContinuation<Unit>) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The check skips continuations already cancelled or resumed, since resuming twice throws.
        if (continuation.isActive) continuation.resume(Unit)
    }
}
