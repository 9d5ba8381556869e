// Stand-in for the camera barcode scanner library com.budiyev.android.codescanner, which no
// registry here serves: the camera is a device, so no frames are decoded. While the preview runs,
// CodeScanner.scan(code) hands a code to the decode callback as the camera would, as a zxing Result.
package com.budiyev.android.codescanner

import android.content.Context
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result

class CodeScanner(context: Context, private val scannerView: CodeScannerView) {

    private var formats: List<BarcodeFormat> = ALL_FORMATS
    private var decodeCallback: DecodeCallback? = null
    private var errorCallback: ErrorCallback? = null

    var autoFocusMode: AutoFocusMode = AutoFocusMode.SAFE
    var scanMode: ScanMode = ScanMode.SINGLE
    var isAutoFocusEnabled: Boolean = true
    var isFlashEnabled: Boolean = false

    /** True while the preview runs and a code would be decoded. */
    var isPreviewActive: Boolean = false
        private set

    fun setFormats(formats: List<BarcodeFormat>) {
        this.formats = formats
    }

    fun setDecodeCallback(callback: DecodeCallback?) {
        decodeCallback = callback
    }

    fun setErrorCallback(callback: ErrorCallback?) {
        errorCallback = callback
    }

    fun startPreview() {
        isPreviewActive = true
        previewing = this
    }

    fun stopPreview() {
        isPreviewActive = false
        if (previewing === this) previewing = null
    }

    fun releaseResources() = stopPreview()

    private fun decode(code: String, format: BarcodeFormat): Boolean {
        if (!isPreviewActive || format !in formats) return false
        // In single mode one decode ends the preview, as the library does.
        if (scanMode == ScanMode.SINGLE) stopPreview()
        decodeCallback?.onDecoded(Result(code, code.toByteArray(), null, format))
        return true
    }

    companion object {
        @JvmField
        val ALL_FORMATS: List<BarcodeFormat> = BarcodeFormat.values().toList()

        private var previewing: CodeScanner? = null

        /**
         * Puts [code] in front of the camera whose preview runs. False when no preview runs or
         * the scanner is not set to read [format].
         */
        @JvmStatic
        fun scan(code: String, format: BarcodeFormat = BarcodeFormat.CODE_128): Boolean =
            previewing?.decode(code, format) ?: false
    }
}
