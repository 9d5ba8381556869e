package helper

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

// Phone clock and server time comparison. Compares phone time with server time
// and checks that phone clock is not drifted too much.
object ServerClock
{

    // 5 minutes
    const val TOLERANCE_MILLIS = 5 * 60 * 1000L

    // Turns a server date + time string into milliseconds since the year 1970, or
    // null if the text isn't a valid time.
    fun parseServerTime(text: String?): Long? {
        // The '+' form used by sync cursors is also accepted. Only the first 19 characters are
        // read, as UTC, so any fraction or offset after the seconds is ignored.
        val clean = text?.trim()?.replace('+', ' ')
        if (clean == null || clean.length < 19) return null
        return try {
            // A new format on every call, because SimpleDateFormat keeps state and must not be
            // shared between threads.
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            format.timeZone = TimeZone.getTimeZone("UTC")
            // Strict parsing, so a month 13 or day 32 gives null instead of rolling into the next
            // month.
            format.isLenient = false
            format.parse(clean.substring(0, 19))?.time
        } catch (_: Exception) {
            null
        }
    }

    // Difference between server clock and phone clock, in milliseconds.
    // Positive means the phone is running ahead of the server.
    fun gapMillis(
        serverAtReceipt: Long,
        elapsedAtReceipt: Long,
        elapsedNow: Long,
        deviceNowMillis: Long
    ): Long? {
        // The elapsed counter only goes back if it restarted, so the stored reading no longer
        // applies and the gap is unknown.
        if (elapsedNow < elapsedAtReceipt) return null
        // Example: server 1,000,000 received at elapsed 5,000, now elapsed 65,000, so server now
        // is 1,060,000. A device reading of 1,400,000 gives +340,000, which is ahead and beyond
        // tolerance.
        val serverNow = serverAtReceipt + (elapsedNow - elapsedAtReceipt)
        return deviceNowMillis - serverNow
    }

    // True when the phone clock is off by more than the tolerance.
    fun isOff(gapMillis: Long?): Boolean =
        gapMillis != null && kotlin.math.abs(gapMillis) > TOLERANCE_MILLIS

    // How far the date or time is wrong, in days, hours or minutes.
    fun describe(gapMillis: Long?): String {
        if (gapMillis == null) return "Not known yet"
        if (!isOff(gapMillis)) return "In step with the server"
        // Truncated to whole minutes, so 301,000 ms shows as "5 minutes".
        val minutes = kotlin.math.abs(gapMillis) / 60000
        val span = when {
            minutes >= 24 * 60 -> {
                // Rounded to the nearest hour: 1,530 minutes gives 26 hours, shown as "1 day 2
                // hours".
                val totalHours = (minutes + 30) / 60
                val days = totalHours / 24
                val hours = totalHours % 24
                if (hours == 0L) "$days ${plural(days, "day")}"
                else "$days ${plural(days, "day")} $hours ${plural(hours, "hour")}"
            }
            minutes >= 60 -> {
                val hours = minutes / 60
                val rest = minutes % 60
                val word = plural(hours, "hour")
                if (rest == 0L) "$hours $word"
                else "$hours $word $rest ${plural(rest, "minute")}"
            }
            else -> "$minutes ${plural(minutes, "minute")}"
        }
        return "$span ${if (gapMillis < 0) "behind" else "ahead of"} the server"
    }

    // Warning asking to correct the phone's date and time.
    fun warning(gapMillis: Long?): String =
        "The date or time on this phone is wrong (${describe(gapMillis)}). " +
            "Tap here to correct it, and switch on automatic date and time."

    // Shorter version of the warning.
    fun shortWarning(gapMillis: Long?): String =
        "Phone date or time is wrong (${describe(gapMillis)}). Tap to correct it."

    private fun plural(n: Long, word: String): String = if (n == 1L) word else word + "s"
}
