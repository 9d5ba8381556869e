package com.albelor.isapdriver.activities

import android.bluetooth.BluetoothDevice
import android.view.View
import android.widget.Toast

/**
 * showPrintedTo()
 * Informs the user of a successful print to the given Zebra device and hides the progress bar.
 */
internal fun showPrintedTo(activity: LinesListActivity, zebraDevice: BluetoothDevice) {
    activity.relativeProgress.visibility = View.GONE
    // BluetoothDevice.name may return null, and the string template then prints "Printed to null."
    Toast.makeText(activity, "Printed to ${zebraDevice.name}.", Toast.LENGTH_SHORT).show()
}
