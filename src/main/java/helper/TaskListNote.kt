package helper

// plain rules for the note under the title
object TaskListNote {

    // used to show "Showing all 40 tasks" or "Showing open tasks (N of M)"
    fun text(showingAll: Boolean, shown: Int, total: Int): String = when {
        // A zero or negative total gives an empty note, whatever shown is.
        total <= 0 -> ""
        showingAll -> if (total == 1) "Showing all 1 task" else "Showing all $total tasks"
        else -> "Showing open tasks ($shown of $total)"
    }
}
