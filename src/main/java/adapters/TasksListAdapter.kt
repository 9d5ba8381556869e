package adapters

import android.app.Activity
import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.example.isapscanner.utils.AppConstants
import com.albelor.isapdriver.R
import databaseHelper.tasksManagement.TaskEntity
import helper.FlagIcons
import helper.TaskDisplay
import helper.TaskRowText
import helper.TaskStatus
import helper.TaskStatusView

/**
 * List adapter for the driver's day.
 *
 * The subject and time slot are black for type D tasks and primary-coloured
 * for everything else. Finished tasks get a struck-through company line
 * coloured by status (F red, P primary, S green, otherwise grey), and the
 * status reason is shown on its own line.
 */
class TasksListAdapter(
    private var activity: Activity,
    private var tasks: List<TaskEntity>,
    private val onItemClick: (TaskEntity) -> Unit
) : RecyclerView.Adapter<TasksListAdapter.TaskViewHolder>() {

    /**
     * Assigning these properties does not notify the adapter. Rows only pick up new values when
     * they are bound again, for example after updateList.
     */
    var showEta: Boolean = false
    var reasonTexts: Map<String, String> = emptyMap()

    /** Ids of tasks that still have unsent lines. */
    var tasksWithUnsentLines: Set<String> = emptySet()
    inner class TaskViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        // Body labels.
        val sequence: TextView = view.findViewById(R.id.tvSequence)
        val company: TextView = view.findViewById(R.id.tvCompany)
        val zipcode: TextView = view.findViewById(R.id.tvZipCode)
        val personPhone: TextView = view.findViewById(R.id.tvPersonPhone)
        val city: TextView = view.findViewById(R.id.tvCity)
        /** Status strip, shown for unsent tasks or when a reason is displayed. */
        val rowStatus: View = view.findViewById(R.id.rowStatus)
        /** Chip shown while the task has unsent changes. */
        val tvDirty: TextView = view.findViewById(R.id.tvDirty)

        // Bottom single-line labels.
        val tvSubject: TextView = view.findViewById(R.id.tvSubject)
        val tvTimeSlot: TextView = view.findViewById(R.id.tvTimeSlot)
        val ivFlag: ImageView = view.findViewById(R.id.ivFlag)

        // Status reason + stop badge + ETA.
        val tvReason: TextView = view.findViewById(R.id.tvReason)
        val tvStopBadge: TextView = view.findViewById(R.id.tvStopBadge)
        val tvEta: TextView = view.findViewById(R.id.tvEta)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_tasklist, parent, false)
        return TaskViewHolder(view)
    }

    override fun getItemCount(): Int = tasks.size

    override fun onBindViewHolder(holder: TaskViewHolder, position: Int) {
        val task = tasks[position]

        holder.sequence.text = task.sequence

        // Order number + company on the first body line.
        holder.company.text = TaskRowText.title(task.company, task.docnum)

        // Person · Phone single line; hidden when empty.
        holder.personPhone.text = TaskRowText.personLine(task.person, task.phone)
        // This tests the text just set, so an empty person line collapses instead of leaving a
        // blank gap.
        holder.personPhone.visibility =
            if (holder.personPhone.text.isEmpty()) View.GONE else View.VISIBLE

        holder.city.text = task.city?.trim() ?: ""
        // A "+" separator is shown as a space, so "1234+AB" becomes "1234 AB". A null zipcode
        // leaves the label empty.
        holder.zipcode.text = task.zipcode?.replace("+", " ")
        holder.tvSubject.text = task.subject
        // The type is trimmed first, so " D " also counts as D.
        val subjectColor = if (task.type?.trim() == "D") R.color.black else R.color.primaryColor
        holder.tvSubject.setTextColor(ContextCompat.getColor(activity, subjectColor))

        // Due date with the time slot; hidden when blank.
        // Colour reused from the subject/type rule.
        val dueAndSlot = AppConstants.dueAndTimeSlot(task.due, task.timeslot)
        holder.tvTimeSlot.text = dueAndSlot
        holder.tvTimeSlot.visibility = if (dueAndSlot.isEmpty()) View.GONE else View.VISIBLE
        holder.tvTimeSlot.setTextColor(ContextCompat.getColor(activity, subjectColor))

        // Flag icon; hidden when the flag has no drawable.
        val flagRes = FlagIcons.drawable(task.flag)
        // Every optional view is set to VISIBLE or GONE on each bind. This stops a recycled holder
        // from keeping the state of its previous task.
        if (flagRes != null) {
            holder.ivFlag.setImageResource(flagRes)
            holder.ivFlag.visibility = View.VISIBLE
        } else {
            holder.ivFlag.visibility = View.GONE
        }

        // Stop badge — green for the first stop, red otherwise.
        val stopBadge = TaskRowText.stopBadge(task.stoptype, task.stopextratime)
        if (stopBadge != null) {
            holder.tvStopBadge.text = stopBadge.text
            holder.tvStopBadge.setBackgroundColor(
                ContextCompat.getColor(activity,
                    if (stopBadge.kind == TaskRowText.StopKind.FIRST) R.color.stop_first_green
                    else R.color.colorRed)
            )
            holder.tvStopBadge.visibility = View.VISIBLE
        } else {
            holder.tvStopBadge.visibility = View.GONE
        }

        // ETA/Time (optional). Hidden when there is no text.
        val eta = TaskRowText.etaLine(if (showEta) "1" else "0", task.eta, task.time)
        if (eta != null && eta.text.isNotEmpty()) {
            holder.tvEta.text = eta.text
            holder.tvEta.setTextColor(ContextCompat.getColor(activity,
                if (eta.red) R.color.colorRed else R.color.black))
            holder.tvEta.visibility = View.VISIBLE
        } else {
            holder.tvEta.visibility = View.GONE
        }

        // Status UI for finished tasks.
        styleFinishedTask(holder, task.status, task.reason)

        // Unsent chip.
        val dirty = TaskRowText.isUnsent(task, task.id in tasksWithUnsentLines)
        holder.tvDirty.visibility = if (dirty) View.VISIBLE else View.GONE

        // Red sequence for unsent tasks; the status strip shows when the task
        // is unsent or a reason is displayed.
        holder.sequence.setTextColor(ContextCompat.getColor(
            activity, if (dirty) R.color.colorRed else R.color.primaryColor))
        // This reads the reason visibility that styleFinishedTask set just above, so it must stay
        // after that call. Otherwise it would see the value left over from the row this holder
        // showed before.
        holder.rowStatus.visibility =
            if (dirty || holder.tvReason.visibility == View.VISIBLE) View.VISIBLE else View.GONE

        // Row tap -> detail.
        holder.itemView.setOnClickListener { onItemClick(task) }
    }

    /**
     * Status rendering:
     * - The reason line is shown when non-empty, tinted with the status colour.
     * - Finished: strikethrough on the company line, coloured F red, P primary,
     *   S green, otherwise grey.
     * - Not finished: no strikethrough, black text.
     */
    private fun styleFinishedTask(holder: TaskViewHolder, status: String?, reason: String?) {
        val strikeColor = when (status) {
            "F" -> R.color.colorRed
            "S" -> R.color.task_done_green
            "P" -> R.color.primaryColor
            else -> R.color.colorGreyDescription
        }
        // Only the company line is struck through. Any view added to this list gets the same
        // strike and colour treatment.
        val strikeTextViews = listOf(holder.company)

        // Reason code mapped to its text when known, otherwise the raw reason.
        val reasonText = reasonTexts[reason ?: ""] ?: reason
        val display = TaskDisplay.listReason(status, reasonText)
        holder.tvReason.text = display
        holder.tvReason.visibility = if (display.isEmpty()) View.GONE else View.VISIBLE
        TaskStatusView.colour(activity, status)?.let { holder.tvReason.setTextColor(it) }

        // Holders are recycled, so a row that was showing a finished task keeps its strikethrough
        // until this branch clears the flag. Only the strike bit is removed and other paint flags
        // are kept.
        if (!TaskStatus.isFinished(status)) {
            for (tv in strikeTextViews) {
                tv.paintFlags = tv.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                tv.setTextColor(ContextCompat.getColor(activity, R.color.black))
            }
            return
        }

        // This holds the status colour chosen above, for example red for F.
        val statusColor = ContextCompat.getColor(activity, strikeColor)
        for (tv in strikeTextViews) {
            tv.paintFlags = tv.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            tv.setTextColor(statusColor)
        }
    }

    fun updateList(newList: List<TaskEntity>) {
        tasks = newList
        // Replacing the whole list rebinds every row.
        notifyDataSetChanged()
    }
}
