package com.albelor.isapdriver.activities

import android.view.View
import android.widget.Toast

/**
 * showDeviceNotConnected()
 * Reports a connection failure to the user and hides the progress bar.
 */
internal fun showDeviceNotConnected(activity: LinesListActivity, e: Exception) {
    activity.relativeProgress.visibility = View.GONE
    // A null exception message is rendered as "null" by the string template.
    Toast.makeText(activity, "Device not connected: ${e.message}", Toast.LENGTH_LONG).show()
}
