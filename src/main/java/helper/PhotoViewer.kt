/*
 * Shows a list of image files full screen, one page per file, in a dialog built entirely in code:
 * a horizontal RecyclerView pager, a page counter at the top and a close button. show builds the
 * views, opens the dialog, jumps to the starting file and refreshes the counter once after layout
 * and again whenever a swipe comes to rest. updateCounter reads the current page from the pager's
 * layout manager. PageAdapter loads each file with Glide into a ZoomImageView.
 */
package helper

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import java.io.File

/** Swipeable, pinch-zoom photo gallery with a live page counter ("2 / 5"). */
object PhotoViewer {

    fun show(activity: Activity, files: List<File>, start: File) {
        // With no files nothing is shown, so the pager and counter never deal with an empty list.
        if (files.isEmpty()) return
        val dp = activity.resources.displayMetrics.density

        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)

        val pager = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
            adapter = PageAdapter(files)
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
            )
        }
        // The snap helper makes each fling settle on exactly one page, which the counter logic
        // relies on.
        PagerSnapHelper().attachToRecyclerView(pager)

        val counter = TextView(activity).apply {
            setTextColor(Color.WHITE)
            textSize = 16f
            gravity = Gravity.CENTER
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP or Gravity.CENTER_HORIZONTAL
            ).apply { topMargin = (28 * dp).toInt() }
        }

        val close = TextView(activity).apply {
            text = "✕"
            setTextColor(Color.WHITE)
            textSize = 26f
            gravity = Gravity.CENTER
            layoutParams = FrameLayout.LayoutParams(
                (56 * dp).toInt(), (56 * dp).toInt(),
                Gravity.TOP or Gravity.END
            ).apply { topMargin = (16 * dp).toInt() }
            setOnClickListener { dialog.dismiss() }
        }

        val root = FrameLayout(activity).apply {
            setBackgroundColor(Color.BLACK)
            addView(pager)
            addView(counter)
            addView(close)
        }
        dialog.setContentView(root)

        // indexOf gives -1 when start is not in the list, and coerceAtLeast turns that into the
        // first page.
        val startIndex = files.indexOf(start).coerceAtLeast(0)
        pager.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // The counter changes only once scrolling stops, not on every frame of a swipe.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) updateCounter(pager, counter, files)
            }
        })

        dialog.show()
        // The scroll is requested after show, once the pager is attached to the dialog window.
        pager.scrollToPosition(startIndex)
        // Posting waits until the pager has laid out its pages; before layout the layout manager
        // reports no visible position.
        pager.post { updateCounter(pager, counter, files) }
    }

    private fun updateCounter(pager: RecyclerView, counter: TextView, files: List<File>) {
        val lm = pager.layoutManager as LinearLayoutManager
        val full = lm.findFirstCompletelyVisibleItemPosition()
        // If no page is fully on screen, the first partly visible page is used instead.
        val pos = if (full >= 0) full else lm.findFirstVisibleItemPosition()
        // For example, page index 1 of 5 files gives "2 / 5"; with a single file the counter is
        // emptied and hidden.
        counter.text = if (files.size > 1) "${pos + 1} / ${files.size}" else ""
        counter.visibility = if (files.size > 1) View.VISIBLE else View.GONE
    }

    private class PageAdapter(private val files: List<File>) :
        RecyclerView.Adapter<PageAdapter.Holder>() {

        class Holder(val image: ZoomImageView) : RecyclerView.ViewHolder(image)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val image = ZoomImageView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT
                )
            }
            return Holder(image)
        }

        override fun getItemCount() = files.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val file = files[position]
            Glide.with(holder.image)
                .load(file)
                .signature(ObjectKey(file.lastModified()))
                .into(holder.image)
        }
    }
}
