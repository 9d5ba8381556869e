package com.albelor.isapdriver.activities

import android.view.View
import android.widget.Toast

/**
 * showPrinterUnresponsive()
 * Notifies the user that the printer did not respond and hides the progress bar.
 */
internal fun showPrinterUnresponsive(activity: LinesListActivity) {
    // Main thread only: it changes a view and shows a Toast.
    activity.relativeProgress.visibility = View.GONE
    Toast.makeText(
        activity,
        "Printer not responding. Make sure it is switched on and in range.",
        Toast.LENGTH_LONG
    ).show()
}
