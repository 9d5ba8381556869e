/*
 * Shows a list of LineEntity rows in a RecyclerView. Display-only rows appear as bold,
 * non-clickable info messages. Every other row shows its code, name, scanned/quantity count and
 * type word. One adapter position at a time is highlighted yellow: a tap moves the highlight,
 * rebinds the old and new rows, then calls onItemClick. lastScannedLineId and docnum are read only
 * during binding, so changing them has no visible effect until the affected rows are rebound, for
 * example through updateList. updateList swaps the whole backing list but leaves selectedPosition
 * as it was.
 */
package adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.albelor.isapdriver.R
import databaseHelper.linesManagement.LineEntity
import helper.LineKinds

class LinesListAdapter(
    private var lines: List<LineEntity>,
    private val onItemClick: (LineEntity) -> Unit,
    private val onScanClick: (LineEntity) -> Unit,
    private val onLongClick: (LineEntity) -> Unit = {}
) : RecyclerView.Adapter<LinesListAdapter.LinesViewHolder>() {

    // Holds an adapter position, not a line id. NO_POSITION means no row is selected.
    private var selectedPosition: Int = RecyclerView.NO_POSITION

    // Compared with each row's id during binding. The matching row's quantity is drawn bold, black
    // and at 20sp, and null means no row gets this emphasis. Assigning it triggers no rebind.
    var lastScannedLineId: Int? = null
    // Used only to build the code text for type 'R' lines. When it is null, the code becomes
    // "RMA:-" followed by the line code.
    var docnum: String? = null

    inner class LinesViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvCode: TextView = view.findViewById(R.id.tvCode)
        val tvName: TextView = view.findViewById(R.id.tvName)
        val tvQty: TextView = view.findViewById(R.id.tvQty)
        val tvSubject: TextView = view.findViewById(R.id.tvSubject)
        val tvExtra: TextView = view.findViewById(R.id.tvExtra)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LinesViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_linelist, parent, false)
        return LinesViewHolder(view)
    }

    override fun getItemCount(): Int = lines.size

    override fun onBindViewHolder(holder: LinesViewHolder, position: Int) {
        val objLine = lines[position]

        // Info-only line: show message only, tap+long-press disabled.
        if (LineKinds.isDisplayOnly(objLine.type)) {
            holder.tvCode.visibility = View.GONE
            holder.tvName.text = objLine.name   // message text stored in line.name
            holder.tvName.maxLines = 6
            holder.tvName.setTypeface(null, android.graphics.Typeface.BOLD)
            holder.tvQty.visibility = View.GONE
            holder.tvExtra.visibility = View.GONE
            holder.tvSubject.text = "Info"
            // Holders are recycled, so both listeners are cleared and clickability switched off.
            // Otherwise a listener bound for an earlier normal row would still fire here.
            holder.itemView.setBackgroundColor(
                ContextCompat.getColor(holder.itemView.context, R.color.info_line_bg)
            )
            holder.itemView.setOnClickListener(null)
            holder.itemView.setOnLongClickListener(null)
            holder.itemView.isClickable = false
            holder.itemView.isLongClickable = false
            // The early return skips the restore block below, so the normal path must reset every
            // attribute this branch changed.
            return
        }

        // Restore normal layout (info lines may have reused this holder).
        holder.tvCode.visibility = View.VISIBLE
        holder.tvName.maxLines = 2
        holder.tvName.setTypeface(null, android.graphics.Typeface.NORMAL)
        holder.tvQty.visibility = View.VISIBLE

        val context = holder.itemView.context
        // Return code lines and type-'R' lines get a red code.
        val isReturn = LineKinds.isReturnCodeLine(objLine.line)
        // The type is trimmed first, so a padded " R" still counts as an RMA line.
        val isRmaDoc = objLine.type?.trim() == "R"
        // RMA return line → "RMA:docnum-code" instead of the raw code.
        holder.tvCode.text = if (isRmaDoc) "RMA:${docnum ?: ""}-${objLine.code ?: ""}" else objLine.code
        holder.tvCode.setTextColor(
            when {
                // Either condition alone is enough to turn the code red. All other rows are reset
                // to black, so a recycled red holder does not keep its colour.
                isReturn || isRmaDoc -> Color.RED
                else -> ContextCompat.getColor(context, R.color.black)
            }
        )
        holder.tvName.text = objLine.name
        holder.tvExtra.text = objLine.extra?.trim().orEmpty()
        // The visibility test uses the trimmed text, so an extra that is only whitespace is
        // hidden.
        holder.tvExtra.visibility = if (holder.tvExtra.text.isEmpty()) View.GONE else View.VISIBLE
        // Example: scanned 3 of quantity 5 shows "3/5", and a null on either side shows "0".
        holder.tvQty.text = "${objLine.scanned ?: "0"}/${objLine.quantity ?: "0"}"
        holder.tvSubject.text = LineKinds.typeWord(objLine.type)

        // Highlight last scanned line's qty
        val id = objLine.id
        // Both branches set the typeface, colour and size, so a recycled holder never carries over
        // the last-scanned styling.
        if (lastScannedLineId == null || id != lastScannedLineId) {
            holder.tvQty.setTypeface(null, android.graphics.Typeface.NORMAL)
            holder.tvQty.setTextColor(Color.GRAY)
            holder.tvQty.textSize = 18f // default size
        } else {
            holder.tvQty.setTypeface(null, android.graphics.Typeface.BOLD)
            holder.tvQty.setTextColor(ContextCompat.getColor(context, R.color.black))
            holder.tvQty.textSize = 20f // bigger size for last scanned
        }

        // --- Highlight yellow when selected ---
        holder.itemView.setBackgroundColor(
            if (position == selectedPosition) {
                ContextCompat.getColor(holder.itemView.context, R.color.colorYellow)
            } else Color.TRANSPARENT
        )

        // Handle row click
        holder.itemView.setOnClickListener {
            // position is the value captured when this row was bound. Assigning a new listener
            // also makes the row clickable again after an info-line bind had disabled it.
            val previous = selectedPosition
            selectedPosition = position
            // selectedPosition is updated before both notifications, so the rebinds draw the old
            // row transparent and the new row yellow. The caller is told only after that.
            notifyItemChanged(previous)
            notifyItemChanged(selectedPosition)
            onItemClick(objLine)
        }

        holder.itemView.setOnLongClickListener {
            onLongClick(objLine)  // forward long press
            // Returning true consumes the long press, so the click listener does not also fire for
            // the same gesture.
            true
        }
    }

    // Reset highlight
    fun clearSelection() {
        val previous = selectedPosition
        selectedPosition = RecyclerView.NO_POSITION
        // The bounds check skips the notify when there was no selection or when the list has since
        // shrunk below the stored position.
        if (previous != RecyclerView.NO_POSITION && previous < lines.size) {
            notifyItemChanged(previous)
        }
    }

    // Any index outside 0 until lines.size throws IndexOutOfBoundsException.
    fun getItem(position: Int): LineEntity {
        return lines[position] // Return the item at the specified position
    }

    fun updateList(newList: List<LineEntity>) {
        lines = newList
        // This rebinds every row, which also refreshes any changes to lastScannedLineId or docnum.
        notifyDataSetChanged()
    }
}
