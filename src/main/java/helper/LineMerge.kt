package helper

/** Words for the removal of duplicate lines (copies of one task's line number). */
object LineMerge {

    fun removedMessage(removed: Int): String = when {
        removed <= 0 -> "No duplicate lines were found."
        removed == 1 -> "1 duplicate line was removed."
        else -> "$removed duplicate lines were removed."
    }
}
