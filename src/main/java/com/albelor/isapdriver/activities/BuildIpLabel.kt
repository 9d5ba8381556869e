/*
 * Formats one label from the server address derived from AppConstants.baseURL and the device's
 * mobile and Wi-Fi addresses.
 */
package com.albelor.isapdriver.activities

import com.example.isapscanner.utils.AppConstants
import helper.DeviceIp

internal fun buildIpLabel(): String {
    val serverIp = DeviceIp.fromServer(AppConstants.baseURL)
    val (mobileIp, wifiIp) = DeviceIp.local()
    return DeviceIp.label(serverIp, mobileIp, wifiIp)
}
