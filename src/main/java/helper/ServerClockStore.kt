package helper

import android.content.Context
import android.os.SystemClock
import android.provider.Settings
import com.example.isapscanner.utils.AppPreference

// Stores the last known server time,
// used when device time is compared with server time
object ServerClockStore {
    private const val KEY_SERVER = "serverClockServerMillis"
    private const val KEY_ELAPSED = "serverClockElapsedMillis"
    private const val KEY_BOOT = "serverClockBootCount"

    // Record this server time just received from the server.
    fun remember(context: Context, serverTime: String?) {
        // An unreadable server time leaves the previous stored pair unchanged.
        val serverMillis = ServerClock.parseServerTime(serverTime) ?: return
        AppPreference.setStringPreference(context, KEY_SERVER, serverMillis.toString())
        // Elapsed realtime is stored with the server time, so a later change to the wall clock
        // does not change the measured interval.
        AppPreference.setStringPreference(
            context,
            KEY_ELAPSED,
            SystemClock.elapsedRealtime().toString()
        )
        AppPreference.setStringPreference(context, KEY_BOOT, bootCount(context).toString())
    }

    // Current gap between this phone's clock and the server.
    fun gapNow(context: Context): Long? {
        // A missing or non-numeric value for either key means no gap can be worked out.
        val serverAt = AppPreference.getStringPreference(context, KEY_SERVER).toLongOrNull()
            ?: return null
        val elapsedAt = AppPreference.getStringPreference(context, KEY_ELAPSED).toLongOrNull()
            ?: return null
        // Elapsed time restarts with the phone, so a reading from an earlier boot no longer applies.
        if (AppPreference.getStringPreference(context, KEY_BOOT) != bootCount(context).toString()) return null
        return ServerClock.gapMillis(
            serverAtReceipt = serverAt,
            elapsedAtReceipt = elapsedAt,
            elapsedNow = SystemClock.elapsedRealtime(),
            deviceNowMillis = System.currentTimeMillis()
        )
    }

    private fun bootCount(context: Context): Int =
        Settings.Global.getInt(context.contentResolver, Settings.Global.BOOT_COUNT, 0)
}
