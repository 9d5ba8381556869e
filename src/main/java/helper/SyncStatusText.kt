package helper

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object SyncStatusText {

    /**
     * The cursor as local time, or "never" when it is empty or equals neverValue.
     * Received value format is yyyy-MM-dd+HH:mm:ss (UTC).
     * If it can't be parsed, the raw value is returned.
     */
    fun cursor(
        raw: String?,
        neverValue: String,
        zone: TimeZone = TimeZone.getDefault(),
        locale: Locale = Locale.UK
    ): String {
        val value = raw?.trim()
        // The never marker is compared after trimming.
        if (value.isNullOrEmpty() || value == neverValue) return "never"
        return try {
            // The '+' is a literal separator, so a value with a space instead fails and is
            // returned unchanged.
            val parser = SimpleDateFormat("yyyy-MM-dd+HH:mm:ss", Locale.US)
            parser.timeZone = TimeZone.getTimeZone("UTC")
            // parse reads from the start and may ignore trailing text after the seconds.
            val parsed = parser.parse(value) ?: return value
            // Shown in the given zone, so 10:15 UTC reads 11:15 in a zone one hour ahead.
            SimpleDateFormat("d MMM HH:mm", locale).apply {
                timeZone = zone
            }.format(parsed)
        } catch (_: Exception) {
            value
        }
    }

    // Result of the last send attempt, with its time in local time
    fun lastSend(
        atMillis: Long,
        ok: Boolean,
        note: String?,
        zone: TimeZone = TimeZone.getDefault(),
        locale: Locale = Locale.UK
    ): String {
        // Zero or less means no send has been attempted.
        if (atMillis <= 0) return "No attempt yet"
        val whenText = SimpleDateFormat("d MMM HH:mm", locale).apply {
            timeZone = zone
        }.format(java.util.Date(atMillis))
        if (ok) return "Last attempt $whenText: everything was sent"
        // A blank note is treated as no note, so no empty brackets are shown.
        val detail = note?.trim().orEmpty()
        return if (detail.isEmpty()) "Last attempt $whenText: not everything was sent"
        else "Last attempt $whenText: not everything was sent ($detail)"
    }

    /**
     * The jobs still waiting, as plain words.
     */
    fun jobParts(
        taskPending: Boolean,
        lines: Int,
        picturesPending: Boolean,
        loadPhotosPending: Boolean
    ): String {
        val parts = mutableListOf<String>()
        if (taskPending) parts.add("task")
        // Zero lines adds nothing, and exactly one line is singular.
        if (lines > 0) parts.add(if (lines == 1) "1 line" else "$lines lines")
        if (picturesPending) parts.add("pictures")
        if (loadPhotosPending) parts.add("load photos")
        // Gives an empty string when nothing is waiting.
        return parts.joinToString(", ")
    }

    // Auto Sync state line.
    fun autoSync(enabled: Boolean, intervalSeconds: Int): String =
        if (enabled) "Auto Sync is on (every $intervalSeconds seconds)" else "Auto Sync is off"

    // Online / offline line.
    fun network(online: Boolean): String =
        if (online) "Phone is online" else "Phone is offline"

    /**
     * Waiting counts per kind. total adds all seven.
     */
    data class Pending(
        val routes: Int,
        val tasks: Int,
        val lines: Int,
        val pictures: Int,
        val loadPhotos: Int,
        val events: Int,
        val users: Int
    ) {
        val total: Int
            get() = routes + tasks + lines + pictures + loadPhotos + events + users
    }
}
