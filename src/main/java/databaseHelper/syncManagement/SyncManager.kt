package databaseHelper.syncManagement

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

private fun String.toFormPart(): RequestBody =
    this.toRequestBody("text/plain".toMediaTypeOrNull())

/**
 * “Valid” means not null, not blank, and not the sentinel “0000-00-00 00:00:00”.
 */
private fun String?.isValidTimestamp(): Boolean =
    !isNullOrBlank() && this != "0000-00-00 00:00:00"

/**
 * Converts <code>yyyy-MM-dd HH:mm:ss</code> from device time-zone → UTC.
 * 
 * Accepts both formats:
 * - Plain: "2025-11-02 10:16:37"
 * - URL-encoded: "2025-11-02+10:16:37"
 * 
 * Returns empty string for "0000-00-00 00:00:00" or blank input.
 */
private fun toUtcTimestamp(raw: String?): String {
    if (raw.isNullOrBlank() || raw == "0000-00-00 00:00:00") return ""
    try {
        // Handle URL-encoded format: "2025-11-02+10:16:37" → "2025-11-02 10:16:37"
        val normalizedRaw = raw.replace('+', ' ')
        
        // A new formatter per call, since SimpleDateFormat instances are not thread-safe.
        val src = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).apply {
            timeZone = java.util.TimeZone.getDefault()     // device → local time
        }.parse(normalizedRaw)                             // may throw ParseException

        // At a device offset of UTC+2, 10:16:37 becomes 08:16:37.
        val dst = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).apply {
            timeZone = java.util.TimeZone.getTimeZone("UTC")
        }
        return dst.format(src!!)
    } catch (_: Throwable) {
        // On any failure the input comes back unchanged, '+' included and not converted to UTC.
        return raw                                         // fallback: never crash
    }
}

/**
 * Only the first value of the map is checked; a missing or non-map "status" gives null.
 */
@Suppress("UNCHECKED_CAST")
private fun Map<String, Any?>.firstStatusSection(): Map<String, Any?>? =
    values.firstOrNull()
        ?.let { it as? Map<*, *> }
        ?.get("status") as? Map<String, Any?>
