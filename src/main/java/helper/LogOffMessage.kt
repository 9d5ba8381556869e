package helper

/**
 * Texts about work still waiting to be sent: when a driver logs off with unsent work and when
 * a driver logs in while work from before is still unsent.
 */
object LogOffMessage {

    data class Message(val title: String, val text: String)

    /**
     * How one stop is named in these lists, for example "Stop 3 (Doc 41027)"; null when the task
     * has neither a sequence nor a document number.
     */
    fun jobLine(sequence: String?, docnum: String?): String? {
        val stop = sequence?.trim().orEmpty()
        val doc = docnum?.trim().orEmpty()
        return when {
            stop.isEmpty() && doc.isEmpty() -> null
            doc.isEmpty() -> "Stop $stop"
            stop.isEmpty() -> "Doc $doc"
            else -> "Stop $stop (Doc $doc)"
        }
    }

    /**
     * The notice shown when logging off is refused because work is still unsent: why it could
     * not go ([online]), the stops that still hold unsent work, then the full [detail].
     */
    fun build(online: Boolean, unsent: List<String>, detail: String): Message {
        val reason = if (online) {
            "Some work could not be sent to the server yet. Please try again in a moment."
        } else {
            "There is no internet connection, so some work could not be sent."
        }
        val stops = if (unsent.isEmpty()) "" else "Unsent stops:\n" + unsent.joinToString("\n")
        val text = listOf(reason, stops, detail.trim()).filter { it.isNotEmpty() }.joinToString("\n\n")
        return Message("You can't log off yet", text)
    }

    /** The notice shown at login when work from an earlier session is still unsent. */
    fun unsentAtLogin(detail: String): Message {
        val intro = "Work from before has not been sent yet. It will be sent by the background sync."
        val text = listOf(intro, detail.trim()).filter { it.isNotEmpty() }.joinToString("\n\n")
        return Message("Unsent data", text)
    }
}
