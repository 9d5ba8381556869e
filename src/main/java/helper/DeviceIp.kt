package helper

import java.net.HttpURLConnection
import java.net.NetworkInterface
import java.net.URL
import java.util.Collections

object DeviceIp {
    // True when [text] looks like an IPv4/IPv6 address.
    fun isPlausible(text: String?): Boolean {
        // This only checks characters, it does not parse. The value must be 3 to 45 characters of
        // hex digits, '.' or ':'. Null or blank gives false.
        val v = text?.trim().orEmpty()
        return v.length in 3..45 && v.all { it.isDigit() || it == '.' || it == ':' || it in 'a'..'f' || it in 'A'..'F' }
    }

    // Display summary: "IP:" for a plausible external IP, otherwise the interface labels
    // (IPs Mob:/WiFi:, or one side only when the other is absent), or empty when there is none.
    fun label(external: String?, mobile: String?, wifi: String?): String {
        val ip = external?.trim()
        if (isPlausible(ip)) return "IP:$ip"
        val parts = listOfNotNull(
            mobile?.takeIf { it.isNotBlank() }?.let { "Mob:$it" },
            wifi?.takeIf { it.isNotBlank() }?.let { "WiFi:$it" }
        )
        return if (parts.isEmpty()) "" else "IPs ${parts.joinToString(" ")}"
    }

    fun serverUrl(baseUrl: String): String {
        val base = baseUrl.trim()
        val root = if (base.endsWith("imsg.php?")) base.removeSuffix("imsg.php?")
        else base.trimEnd('/') + "/"
        return root + "imsg.php?action=ip"
    }

    /**
     * The device's IP as the server reports it. SYNCHRONOUS - call off the main thread.
     * Null on any failure (offline, timeout, server error, implausible reply).
     */
    fun fromServer(baseUrl: String): String? = try {
        val conn = URL(serverUrl(baseUrl)).openConnection() as HttpURLConnection
        // Each wait is capped at 5 s, so a dead server ends in null instead of hanging the caller.
        conn.connectTimeout = 5000
        conn.readTimeout = 5000
        val reply = conn.inputStream.bufferedReader().use { it.readText() }.trim()
        reply.takeIf { isPlausible(it) }
    } catch (_: Exception) {
        null
    }

    /**
     * Raw device-local read, returned as (MobileIP, WiFiIP) for label(). Only cellular
     * (rmnet/ccmni/pdp) and wlan interfaces are used; all others are skipped.
     */
    fun local(): Pair<String?, String?> {
        var mobile: String? = null
        var wifi: String? = null
        try {
            for (iface in Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!iface.isUp || iface.isLoopback) continue
                // The address size must be 4, so only IPv4 is taken. An interface with only IPv6
                // addresses is skipped.
                val ip = Collections.list(iface.inetAddresses)
                    .firstOrNull { !it.isLoopbackAddress && it.address.size == 4 }
                    ?.hostAddress ?: continue
                val name = iface.name.lowercase()
                // If several interfaces of one kind match, the last one enumerated wins.
                when {
                    name.startsWith("wlan") -> wifi = ip
                    "rmnet" in name || name.startsWith("ccmni") || name.startsWith("pdp") -> mobile = ip
                }
            }
        } catch (_: Exception) { /* interface enumeration is best-effort */ }
        return Pair(mobile, wifi)
    }
}
