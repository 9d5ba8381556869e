/*
 * Shows image files as rounded thumbnails loaded with Glide. Signature files are fitted whole and
 * all others are center-cropped. Tapping a row passes its File to onClick. A delete icon appears
 * only when onDelete is supplied and canDelete accepts that file. The adapter keeps the caller's
 * MutableList itself, and updateList clears and refills it in place, so the caller's reference
 * always sees the same contents as the adapter.
 */
package adapters

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.signature.ObjectKey
import com.albelor.isapdriver.R
import java.io.File

class PhotoStackAdapter(
    private val photoList: MutableList<File>,
    private val onClick: (File) -> Unit,
    private val canDelete: (File) -> Boolean = { false },
    private val onDelete: ((File) -> Unit)? = null,
    private val isSignature: (File) -> Boolean = { false }   // signature files rendered un-cropped
) : RecyclerView.Adapter<PhotoStackAdapter.ViewHolder>() {

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val imgPhoto: ImageView = view.findViewById(R.id.imgPhoto)
        val imgDeletePhoto: ImageView = view.findViewById(R.id.imgDeletePhoto)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_photo_stack, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = photoList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val path = photoList[position]
        val sig = isSignature(path)
        // The ImageView scale type is set to match the Glide transform chosen below, so the view
        // and the loaded bitmap agree on fit versus crop.
        holder.imgPhoto.scaleType = if (sig) ImageView.ScaleType.FIT_CENTER else ImageView.ScaleType.CENTER_CROP
        Glide.with(holder.itemView.context)
            .load(Uri.fromFile(path))
            // File mtime as cache key so edited files reload.
            .signature(ObjectKey(path.lastModified()))
            .transform(if (sig) FitCenter() else CenterCrop(), RoundedCorners(15))
            .into(holder.imgPhoto)

        // Row click
        holder.itemView.setOnClickListener { onClick(path) }

        // Both branches set visibility and the listener because holders are recycled. Without the
        // reset, a non-deletable file could inherit a delete icon bound for another file.
        if (onDelete != null && canDelete(path)) {
            holder.imgDeletePhoto.visibility = View.VISIBLE
            holder.imgDeletePhoto.setOnClickListener { onDelete?.invoke(path) }
        } else {
            holder.imgDeletePhoto.visibility = View.GONE
            holder.imgDeletePhoto.setOnClickListener(null)
        }
    }

    // Replace list contents
    fun updateList(newList: List<File>) {
        // The list is cleared and refilled rather than reassigned, because photoList is the
        // caller-owned instance.
        photoList.clear()
        photoList.addAll(newList)
        notifyDataSetChanged()
    }
}
