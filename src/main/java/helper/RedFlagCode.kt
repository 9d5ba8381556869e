package helper

/**
 * Red-flag validation used before failing an urgent (red) task: the driver has to
 * enter a code obtained from the office, which is checked against [expected].
 */
object RedFlagCode {

    data class Message(val title: String, val text: String)

    val DIALOG = Message(
        title = "Red Flag Validation",
        text = "This is an urgent task.\n\nTo fail it, call the office, tell them the reason, and ask for the failure code. Then type the code below."
    )

    val WRONG_CODE = Message(
        title = "Code Error",
        text = "Sorry, this code is not correct. Please call the office and try again."
    )

    /**
     * True only when the setting is "1", the status is "F" and the flag is "red"
     * (case-insensitive).
     */
    fun required(setting: String?, status: String?, flag: String?): Boolean {
        return setting?.trim() == "1" &&
            status == "F" &&
            flag?.trim().equals("red", ignoreCase = true)
    }

    /**
     * The expected code: the last two digits of [route] times [month] plus the last
     * two digits of [task] times [day].
     */
    fun expected(route: String?, task: String?, month: Int, day: Int): String {
        return (lastTwo(route) * month + lastTwo(task) * day).toString()
    }

    /**
     * True when the driver's entry matches the expected code. The entry is trimmed;
     * an empty entry or empty expected code never matches.
     */
    fun matches(entered: String?, expected: String): Boolean {
        val typed = entered?.trim().orEmpty()
        return typed.isNotEmpty() && expected.isNotEmpty() && typed == expected
    }

    // Number formed by the leading digits of the last two characters; 0 if none or too short.
    private fun lastTwo(id: String?): Int {
        val text = id ?: ""
        if (text.length < 2) return 0
        return text.takeLast(2).takeWhile { it.isDigit() }.toIntOrNull() ?: 0
    }
}
