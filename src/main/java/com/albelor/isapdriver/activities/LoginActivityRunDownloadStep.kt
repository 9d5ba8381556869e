package com.albelor.isapdriver.activities

import androidx.core.view.isVisible
import com.example.isapscanner.utils.AppConstants
import helper.DownloadFailure
import java.util.concurrent.CancellationException

/**
 * Runs one post-login download step so that a failure does not abort the
 * caller: on failure it is logged, the progress view is hidden and a toast
 * names what failed; cancellation is re-thrown.
 */
suspend fun LoginActivity.runDownloadStep(what: String, step: suspend () -> Unit) {
    try {
        step()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        AppConstants.logE(
            "LoginActivity",
            "download of $what failed: ${e.javaClass.simpleName}: ${e.message}"
        )
        relativeProgress.isVisible = false
        AppConstants.toastMessage(this, DownloadFailure.message(what, e))
    }
}
