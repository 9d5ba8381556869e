/*
 * Shows survey questions as rows, each with the question text and an answer marker. YES shows a
 * green tick, NO a red cross, NA a text label, and an unanswered question leaves a blank gap.
 * Highlighted items get a pale red background. A tap reports only the row position to onItemClick,
 * so changing answers and calling updateList afterwards is left to the caller. Outside code can
 * read items, but it can only be replaced through updateList.
 */
package adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.albelor.isapdriver.R
import helper.SurveyAnswers

class SurveyAdapter(
    private val context: Context,
    items: List<SurveyQuestionItem>,
    private val onItemClick: (Int) -> Unit
) : RecyclerView.Adapter<SurveyAdapter.SurveyViewHolder>() {

    var items: List<SurveyQuestionItem> = items
        private set

    inner class SurveyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvQuestion: TextView = view.findViewById(R.id.tvQuestion)
        val imgAnswer: ImageView = view.findViewById(R.id.imgAnswer)
        val tvAnswerNa: TextView = view.findViewById(R.id.tvAnswerNa)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SurveyViewHolder {
        // Inflation uses the constructor's context, not the parent's context.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_survey_question, parent, false)
        return SurveyViewHolder(view)
    }

    override fun onBindViewHolder(holder: SurveyViewHolder, position: Int) {
        val item = items[position]

        // Display question text
        holder.tvQuestion.text = item.question

        // Highlighted rows
        holder.itemView.setBackgroundColor(
            if (item.highlight) 0xFFFFE3E3.toInt() else Color.WHITE
        )

        // Handle NA visibility
        holder.tvAnswerNa.visibility = if (item.answer == SurveyAnswers.NA) View.VISIBLE else View.GONE
        // Handle answer visibility with empty space for null
        when (item.answer) {
            SurveyAnswers.YES -> {
                holder.imgAnswer.visibility = View.VISIBLE
                holder.imgAnswer.setImageResource(R.drawable.ic_tick_green)
            }
            SurveyAnswers.NO -> {
                holder.imgAnswer.visibility = View.VISIBLE
                holder.imgAnswer.setImageResource(R.drawable.ic_cross_red)
            }
            // NA hides the icon completely because tvAnswerNa takes its place. An unanswered
            // question uses INVISIBLE instead, which keeps the icon's space so rows stay aligned.
            SurveyAnswers.NA -> {
                holder.imgAnswer.visibility = View.GONE
            }
            else -> {
                // Unanswered: show invisible space
                holder.imgAnswer.visibility = View.INVISIBLE
            }
        }

        // Row click
        holder.itemView.setOnClickListener {

            // The position is the one captured at bind time. updateList rebinds every row, so
            // captured positions match the new list after each replacement.
            onItemClick(position)
        }
    }

    override fun getItemCount(): Int = items.size

    // Replace items
    fun updateList(newItems: List<SurveyQuestionItem>) {
        // The reference is replaced rather than copied, so later changes to newItems by the caller
        // show up on the next bind.
        items = newItems
        notifyDataSetChanged()
    }
}
