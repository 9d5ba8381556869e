/*
 * Builds the device and app fields as a string map. Caller values are trimmed and null becomes
 * empty, while type and appname come from the fixed constants below.
 */
package helper

object DeviceUpdate {
    /**
     * linkedMapOf keeps insertion order, so keys iterate exactly as listed here.
     */
    fun fields(
        phoneName: String?, driverName: String?, model: String?, systemVersion: String?,
        appVersion: String?, routeId: String?
    ): Map<String, String> = linkedMapOf(
        "phonename" to (phoneName ?: "").trim(),
        "fromname" to (driverName ?: "").trim(),
        "type" to TYPE,
        "phonemodel" to (model ?: "").trim(),
        "phonesystem" to (systemVersion ?: "").trim(),
        "appname" to APP_NAME,
        "appversion" to (appVersion ?: "").trim(),
        "status" to "",
        "route" to (routeId ?: "").trim()
    )

    const val APP_NAME = "iSAP Driver"
    const val TYPE = "Android"
}
