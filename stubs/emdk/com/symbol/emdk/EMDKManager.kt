// Stand-in for the Zebra EMDK device SDK (com.symbol.emdk), which no registry here serves: it
// behaves like a Zebra device whose built-in scanner is present. Only what the app calls is here.
package com.symbol.emdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.symbol.emdk.barcode.BarcodeManager

class EMDKManager private constructor() {

    enum class FEATURE_TYPE { BARCODE }

    interface EMDKListener {
        fun onOpened(emdkManager: EMDKManager)
        fun onClosed()
    }

    private var barcodeManager: BarcodeManager? = BarcodeManager()

    /** The feature's manager, or null once this manager was released. */
    fun getInstance(feature: FEATURE_TYPE): Any? = when (feature) {
        FEATURE_TYPE.BARCODE -> barcodeManager
    }

    fun release() {
        barcodeManager?.release()
        barcodeManager = null
    }

    companion object {
        /** Like the device: the request succeeds at once and the manager opens on the main thread. */
        @JvmStatic
        fun getEMDKManager(context: Context, listener: EMDKListener): EMDKResults {
            Handler(Looper.getMainLooper()).post { listener.onOpened(EMDKManager()) }
            return EMDKResults(EMDKResults.STATUS_CODE.SUCCESS)
        }
    }
}
