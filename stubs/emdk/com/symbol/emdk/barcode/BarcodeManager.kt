// Stand-in for the Zebra EMDK device SDK (com.symbol.emdk.barcode): hands out the device's one
// built-in scanner.
package com.symbol.emdk.barcode

class BarcodeManager internal constructor() {

    enum class DeviceIdentifier { DEFAULT }

    private var scanner: Scanner? = null

    fun getDevice(identifier: DeviceIdentifier): Scanner =
        scanner ?: Scanner().also { scanner = it }

    internal fun release() {
        scanner?.release()
        scanner = null
    }
}
