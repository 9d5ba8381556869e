package helper

import com.albelor.isapdriver.R

/**
 * Maps a raw flag value (classified by [TaskNotes.flagKind]) to its flag drawable.
 * Recognised kinds are green, orange, yellow, red, blue, gray and purple; any other
 * value yields null.
 */
object FlagIcons {

    /**
     * These keys must match the strings TaskNotes.flagKind returns, and any kind not listed here
     * gets no icon.
     */
    fun drawable(raw: String?): Int? = when (TaskNotes.flagKind(raw)) {
        "green" -> R.drawable.ic_flag_green
        "orange" -> R.drawable.ic_flag_orange
        "yellow" -> R.drawable.ic_flag_yellow
        "red" -> R.drawable.ic_flag_red
        "blue" -> R.drawable.ic_flag_blue
        "gray" -> R.drawable.ic_flag_gray
        "purple" -> R.drawable.ic_flag_purple
        else -> null
    }
}
