// Stand-in for the Zebra EMDK device SDK (com.symbol.emdk.barcode): a refused scanner call.
package com.symbol.emdk.barcode

class ScannerException(message: String) : Exception(message)
