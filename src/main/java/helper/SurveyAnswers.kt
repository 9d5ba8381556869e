package helper

/**
 * The three survey answers and the order a click moves them in: blank, then YES, NO, NA,
 * and back to blank.
 */
object SurveyAnswers {
    const val YES = "YES"
    const val NO = "NO"
    const val NA = "NA"

    /** The answer a click leaves the question on; null once it cycles back to blank. */
    fun next(answer: String?): String? = when (answer) {
        null, "" -> YES
        YES -> NO
        NO -> NA
        else -> null
    }
}
