package com.albelor.isapdriver.activities

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import databaseHelper.linesManagement.LineEntity
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

internal class ZebraPrintJob(
    private val zebraDevice: BluetoothDevice,
    private val activity: LinesListActivity,
    private val line: LineEntity
) {
   /**
    * Opens an RFCOMM socket, sends the ZPL label for the line, and reports the result on the main
    * thread. The socket is closed on every path.
    */
   suspend fun invoke() {
        var socket: BluetoothSocket? = null

        try {
            try {
                // UUID standardowy dla SPP (Serial Port Profile)
                val sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
                // The well-known Serial Port Profile UUID.
                socket = zebraDevice.createRfcommSocketToServiceRecord(sppUuid)

                try {
                    // 1000*10 = 10000 ms. The timeout is caught here, not by the generic handler
                    // below, so the user sees showPrinterNotResponding rather than showDeviceNotConnected.
                    withTimeout(1000*10) { // 10 sekund na connect()
                        // connect() jest blokujące – wykonajmy na IO
                        withContext(Dispatchers.IO) {
                            socket?.connect()
                        }
                    }
                } catch (e: TimeoutCancellationException) {
                    // Anuluj connect awaryjnie (zamknij socket, ew. przerwij w innym wątku)
                    try {
                        socket?.close()
                    } catch (_: Exception) {
                    }
                    withContext(Dispatchers.Main) {
                        showPrinterNotResponding(activity)
                    }
                    return
                }
                // The label is fetched only after connect succeeds, so an unreachable printer
                // causes no download.
                val zplLabel = activity.downloadZPLReceipt(line)

                socket?.outputStream?.write(zplLabel.toByteArray(Charsets.UTF_8))
                socket?.outputStream?.flush()

                withContext(Dispatchers.Main) {
                    showPrintedTo(activity, zebraDevice)
                }
            } catch (e: java.net.SocketTimeoutException) {
                // Jeśli masz read/write z soTimeout – obsłuż tu
                withContext(Dispatchers.Main) {
                    // This clause must stay above the generic Exception catch, or that catch would
                    // take it.
                    showPrinterUnresponsive(activity)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    showDeviceNotConnected(activity, e)
                }
            }
        } finally {
            // Zawsze sprzątaj socket
            try {
                // This also runs after the timeout return. Close errors are swallowed, so closing
                // a second time cannot throw out of here.
                socket?.close()
            } catch (_: Exception) { /* ignore */
            }
        }
    }
}
