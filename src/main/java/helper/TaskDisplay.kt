package helper

object TaskDisplay {

    // All non-blank phones in one multi line display string
    fun phones(phone: String?, mobile: String?): String {
        val lines = mutableListOf<String>()
        if (!phone.isNullOrBlank())
        {
            // Each number is trimmed and labelled. The result is empty when both are blank.
            lines.add("tel:${phone.trim()}")
        }
        if (!mobile.isNullOrBlank())
        {
            lines.add("mob:${mobile.trim()}")
        }
        return lines.joinToString("\n")
    }

    private fun String?.clean(): String = this?.trim().orEmpty()
/*
      Compacting multi part address fields
        to single string.
        [address1 address2]\n[city], or with withPostcode [city, zipcode]
*/
fun address(address1: String?, address2: String?, city: String?, zipcode: String?, withPostcode: Boolean): String {
    // Blank parts are dropped, so " Main St " and "" with city "Town" and zipcode "AB1" give "Main
    // St\nTown, AB1".
    val street = listOf(address1.clean(), address2.clean())
        .filter { it.isNotEmpty() }.joinToString(" ")
    val locality = if (withPostcode) listOf(city.clean(), zipcode.clean())
    else listOf(city.clean())
    val localityText = locality.filter { it.isNotEmpty() }.joinToString(", ")
    // With no street there is no leading empty line.
    return listOf(street, localityText).filter { it.isNotEmpty() }.joinToString("\n")
}

    enum class HeaderColour { DEFAULT, ORANGE, RED }

// Colour of the task details header from the doc type.
// "R" red, "D" the default, anything else orange.
fun detailsDocColour(type: String?): HeaderColour = when (type?.trim().orEmpty()) {
    "R" -> HeaderColour.RED
    "D" -> HeaderColour.DEFAULT
    else -> HeaderColour.ORANGE
}

/**
 * The lines header is only ever red or default, and "D" and unknown types give default.
 */
fun linesDocColour(type: String?): HeaderColour =
    if (type?.trim().orEmpty() == "R") HeaderColour.RED else HeaderColour.DEFAULT

    enum class StatusColour { GREEN, ORANGE, RED, BLUE, NONE }

// Colour for task status
// S green, P orange, F red, X blue, anything else none
fun statusColour(status: String?): StatusColour = when (status) {
    "S" -> StatusColour.GREEN
    "P" -> StatusColour.ORANGE
    "F" -> StatusColour.RED
    "X" -> StatusColour.BLUE
    else -> StatusColour.NONE
}

// Status line for the task details
// Completed outcome (Success, Partial, Failed) joins its prefix and the
// Reason in plain text. Cancelled is fixed with no reason.
// Other statuses show the reason only.
fun statusLine(status: String?, reasonText: String?): String {
    if (status == "X") return "Canceled"
    val prefix = when (status) {
        "S" -> "Success:"
        "P" -> "Partial:"
        "F" -> "Failed:"
        else -> ""
    }
    // The final trim drops the space when there is no prefix, and the trailing space when the
    // reason is blank.
    return "$prefix ${reasonText?.trim().orEmpty()}".trim()
}

// Reason as plain text for the task list
// Only shown for completed and cancelled tasks, empty otherwise.
fun listReason(status: String?, reasonText: String?): String = when (status) {
    "S", "P", "F" -> reasonText?.trim().orEmpty()
    "X" -> "Cancelled"
    else -> ""
}
}
