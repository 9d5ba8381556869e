package helper

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.albelor.isapdriver.R

/**
 * Applies the task status line, colour and header colour by mapping the semantic
 * decision in [TaskDisplay] onto view and theme resources.
 */
object TaskStatusView {

    /** The semantic status colour as a colour value, or null for the default. */
    fun colour(context: Context, status: String?): Int? = when (TaskDisplay.statusColour(status)) {
        TaskDisplay.StatusColour.GREEN ->
            ContextCompat.getColor(context, R.color.task_done_green)
        TaskDisplay.StatusColour.ORANGE ->
            ContextCompat.getColor(context, R.color.primaryColor)
        TaskDisplay.StatusColour.RED ->
            ContextCompat.getColor(context, R.color.colorRed)
        TaskDisplay.StatusColour.BLUE ->
            ContextCompat.getColor(context, R.color.task_cancelled_blue)
        // Null tells callers to keep the view's current text colour.
        TaskDisplay.StatusColour.NONE -> null
    }

    /**
     * Applies the detail-screen header colour, or leaves the theme colour alone for
     * the default state.
     */
    fun applyHeaderColour(view: TextView, colour: TaskDisplay.HeaderColour) {
        when (colour) {
            TaskDisplay.HeaderColour.ORANGE ->
                view.setTextColor(ContextCompat.getColor(view.context, R.color.primaryColor))
            TaskDisplay.HeaderColour.RED ->
                view.setTextColor(ContextCompat.getColor(view.context, R.color.colorRed))
            // Nothing is set, so the theme or earlier text colour stays.
            TaskDisplay.HeaderColour.DEFAULT -> Unit
        }
    }

    /**
     * Shows or hides a status label on a task row.
     *
     * @param view label view.
     * @param status server status code.
     * @param reasonText reason text passed on to [TaskDisplay.statusLine].
     */
    fun showStatusLine(view: TextView, status: String?, reasonText: String?) {
        val text = TaskDisplay.statusLine(status, reasonText)
        view.text = text
        // GONE rather than INVISIBLE, so an empty status line takes no space in the row.
        view.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
        // This runs after the text is set. A NONE colour leaves the text colour as it was.
        colour(view.context, status)?.let(view::setTextColor)
    }
}
