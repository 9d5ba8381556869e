package helper

object PrintedName {

    // The printed name to show: the stored value if present (without the "(null)"
    // artefact), otherwise the person when suggesting is allowed, otherwise empty.
    fun initial(stored: String?, person: String?, suggest: Boolean): String {
        val cleaned = stored?.replace("(null)", "")?.trim().orEmpty()
        if (cleaned.isNotEmpty()) return cleaned
        return if (suggest) person?.trim().orEmpty() else ""
    }
}
