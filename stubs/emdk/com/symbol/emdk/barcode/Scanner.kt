// Stand-in for the Zebra EMDK device SDK (com.symbol.emdk.barcode): the built-in laser scanner.
// enable() brings it to IDLE, read() arms it, and a trigger pull delivers the code to the data
// listeners, after which it is IDLE again. Scanner.pullTrigger(code) is how a run or a test scans.
package com.symbol.emdk.barcode

class Scanner internal constructor() {

    enum class TriggerType { HARD }

    fun interface DataListener {
        fun onData(scanDataCollection: ScanDataCollection?)
    }

    fun interface StatusListener {
        fun onStatus(statusData: StatusData?)
    }

    private val dataListeners = mutableListOf<DataListener>()
    private val statusListeners = mutableListOf<StatusListener>()
    private var enabled = false
    private var released = false

    var triggerType: TriggerType = TriggerType.HARD

    /** True between read() and the scan that ends it. */
    var isReadPending: Boolean = false
        private set

    fun addDataListener(listener: DataListener) {
        dataListeners += listener
    }

    fun addStatusListener(listener: StatusListener) {
        statusListeners += listener
    }

    fun enable() {
        if (released) throw ScannerException("The scanner was released")
        enabled = true
        active = this
        status(StatusData.ScannerStates.IDLE)
    }

    fun disable() {
        enabled = false
        isReadPending = false
        if (active === this) active = null
        status(StatusData.ScannerStates.DISABLED)
    }

    fun read() {
        if (!enabled) throw ScannerException("The scanner is not enabled")
        if (isReadPending) throw ScannerException("A read is already pending")
        isReadPending = true
        status(StatusData.ScannerStates.WAITING)
    }

    fun release() {
        if (enabled) disable()
        released = true
        dataListeners.clear()
        statusListeners.clear()
    }

    private fun status(state: StatusData.ScannerStates) {
        statusListeners.toList().forEach { it.onStatus(StatusData(state)) }
    }

    private fun deliver(code: String): Boolean {
        if (!enabled || !isReadPending) return false
        status(StatusData.ScannerStates.SCANNING)
        isReadPending = false
        val data = ScanDataCollection(arrayListOf(ScanDataCollection.ScanData(code)))
        dataListeners.toList().forEach { it.onData(data) }
        status(StatusData.ScannerStates.IDLE)
        return true
    }

    companion object {
        private var active: Scanner? = null

        /**
         * Pulls the trigger on the enabled scanner with [code] in front of it. False when no
         * scanner is enabled with a read pending, as a real trigger then reads nothing.
         */
        @JvmStatic
        fun pullTrigger(code: String): Boolean = active?.deliver(code) ?: false
    }
}
