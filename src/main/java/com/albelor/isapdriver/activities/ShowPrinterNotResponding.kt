package com.albelor.isapdriver.activities

import android.view.View
import android.widget.Toast

/**
 * showPrinterNotResponding()
 * Informs the user that the printer did not respond and hides the progress bar.
 */
internal fun showPrinterNotResponding(activity: LinesListActivity) {
    // Touches a view and shows a Toast, so call only on the main thread.
    activity.relativeProgress.visibility = View.GONE
    Toast.makeText(
        activity,
        "Printer not responding. Make sure it is switched on and in range.",
        Toast.LENGTH_LONG
    ).show()
}
