package com.albelor.isapdriver.activities

import android.bluetooth.BluetoothSocket
import kotlinx.coroutines.runInterruptible

/**
 * connectZebraSocket()
 * Bloquea hasta conectar el socket; runInterruptible libera el dispatcher al cancelar.
 */
internal suspend fun connectZebraSocket(socket: BluetoothSocket) =
    runInterruptible { socket.connect() }
