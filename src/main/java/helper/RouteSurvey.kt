package helper

/** Texts for the Start/Stop route vehicle check and its confirmation statement. */
object RouteSurvey {

    const val DEFAULT_STATEMENT =
        "By ticking the actions above you are confirming that you have carried " +
            "out your pre-departure vehicle inspection. If you discover any minor " +
            "defects with the vehicle please list them in the comments box above " +
            "and the office will be notified automatically."

    const val VEHICLE_MESSAGE = "You must accept vehicle for driving in order to start the route."

    /** The trimmed value, else the trimmed name, else the default statement. */
    fun statement(value: String?, name: String? = null): String {
        val v = value?.trim().orEmpty().ifEmpty { name?.trim().orEmpty() }
        return v.ifEmpty { DEFAULT_STATEMENT }
    }

    /** The Start/Stop button caption. A label equal to its own key ("lRouteSTART")
     *  counts as missing and falls back to the English caption. */
    fun buttonLabel(started: Boolean, value: String?): String {
        val key = if (started) "lRouteSTOP" else "lRouteSTART"
        val v = value?.trim().orEmpty()
        if (v.isNotEmpty() && !v.equals(key, ignoreCase = true)) return v
        return if (started) "Stop Route" else "Start Route"
    }

    /** Replaces ";" and ":" with spaces, drops "'" and trims. */
    fun cleanComments(raw: String?): String =
        (raw ?: "").replace(";", " ").replace(":", " ").replace("'", "").trim()

    fun cleanQuestion(raw: String?): String = (raw ?: "").replace(":", "")

    fun buttonTitle(isStart: Boolean): String = if (isStart) "START" else "STOP"

    fun questionsMessage(isStart: Boolean): String =
        "You must select all the questions in order to ${if (isStart) "start" else "stop"} the route."

    fun mileageMessage(isStart: Boolean): String =
        "In order to ${if (isStart) "start" else "stop"} the route you must enter the mileage."
}
