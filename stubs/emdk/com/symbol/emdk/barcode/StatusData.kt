// Stand-in for the Zebra EMDK device SDK (com.symbol.emdk.barcode): a scanner state change.
package com.symbol.emdk.barcode

class StatusData(val state: ScannerStates) {
    enum class ScannerStates { IDLE, WAITING, SCANNING, DISABLED }
}
