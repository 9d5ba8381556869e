package helper

/** Phone numbers as stored by the server, made dialable. */
object PhoneNumbers {

    /** Keeps the digits, and a leading '+' (or a leading "00", written as '+'); drops the rest. */
    fun forDialing(raw: String): String {
        val text = raw.trim()
        val digits = text.filter { it.isDigit() }
        return when {
            text.startsWith("+") -> "+$digits"
            digits.startsWith("00") -> "+" + digits.removePrefix("00")
            else -> digits
        }
    }
}
