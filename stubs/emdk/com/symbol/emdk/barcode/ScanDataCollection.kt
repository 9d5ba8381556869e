// Stand-in for the Zebra EMDK device SDK (com.symbol.emdk.barcode): the codes one read delivered.
package com.symbol.emdk.barcode

class ScanDataCollection(val scanData: ArrayList<ScanData>) {
    class ScanData(val data: String)
}
