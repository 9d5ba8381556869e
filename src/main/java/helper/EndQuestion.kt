package helper

import databaseHelper.settingsManagement.SettingEntity

/**
 * Picks the wording of the task-end confirmation dialog from override setting rows. Rows are
 * applied in order, later ones winning per field:
 *  - name  is the dialog TITLE   (default "Task Close";  " " = no title)
 *  - value is the dialog MESSAGE (default "Do you want to close this task?"; " " = no message)
 *  - empty = keep the current value (so a row may override only the title, or only the
 *    message); a row whose both fields are populated replaces both.
 *
 * When collections remain, the standard warning is prepended to the message.
 */
object EndQuestion {
    const val DEFAULT_TITLE = "Task Close"
    const val DEFAULT_MESSAGE = "Do you want to close this task?"
    private const val COLLECTIONS_NOTE = "Not all collections have been scanned!"

    data class Text(val title: String?, val message: String?)

    fun resolve(overrides: List<SettingEntity?>, collectionsIncomplete: Boolean): Text {
        var title: String? = DEFAULT_TITLE
        var message: String? = DEFAULT_MESSAGE
        for (row in overrides) {
            val name = row?.name.orEmpty()
            val value = row?.value.orEmpty()
            // A lone space clears the title, while an empty field keeps the previous one. A null
            // row counts as empty on both fields.
            if (name.isNotEmpty()) title = if (name == " ") null else name
            if (value.isNotEmpty()) message = if (value == " ") null else value
        }
        if (collectionsIncomplete) {
            // A null or empty message becomes just the note, so "Close?" becomes "Not all
            // collections have been scanned!\nClose?".
            message = if (message.isNullOrEmpty()) COLLECTIONS_NOTE else "$COLLECTIONS_NOTE\n$message"
        }
        return Text(title, message)
    }
}
