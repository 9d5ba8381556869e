package helper

import java.util.Locale

// plain rules for how a job's notes are shown,
// with no Android/storage in it.
// flagKind keeps the colours orange/purple/yellow/red/blue/gray/green;
// anything else gives no kind.
object TaskNotes {

    /**
     * Repeats until no pair is left, so a run of any length becomes one quote. For example, four
     * quotes become two, then one.
     */
    fun remarks(raw: String?): String {
        // Null gives an empty string.
        var text = raw?.trim().orEmpty()
        // collapse doubled single quotes into one
        while (text.contains("''")) text = text.replace("''", "'")
        return text.trim()
    }

    // white, black or anything else stay without a key
    fun flagKind(raw: String?): String? = when (raw?.trim()?.lowercase(Locale.ROOT)) {
        "orange" -> "orange"
        "purple" -> "purple"
        "yellow" -> "yellow"
        "red" -> "red"
        "blue" -> "blue"
        "gray" -> "gray"
        "green" -> "green"
        else -> null
    }

    // ONE MAN is the normal service level
    fun isNormalServiceLevel(raw: String?): Boolean =
        raw?.trim().equals("ONE MAN", ignoreCase = true)
}
