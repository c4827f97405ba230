/*
 * Binds a row of content thumbnails where only the item at selPosition gets a border. The start
 * value of -1 means nothing is selected. Setting selPosition to a different value redraws the
 * whole list, so both the old and the new item update.
 */
package app.edit.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.GlideApp
import app.media.ViewAnimator
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvenia.color.paint.creationphoto.db.bean.ResourceContent
import com.photoeditor.creationphoto.R
import kotlin.properties.Delegates

class SelectableContentAdapter(private val roundRadius: Int, layoutResId: Int = R.layout.adapter_edit, data: MutableList<ResourceContent>? = null) : BaseQuickAdapter<ResourceContent, BaseViewHolder>(layoutResId, data) {
    // Redraws the list whenever the selected position changes
    var selPosition: Int by Delegates.observable(-1) { _, old, new ->
        if (old != new) {
            notifyDataSetChanged()
        }
    }

    override fun convert(holder: BaseViewHolder, item: ResourceContent) {

        val tvFuncDes = holder.getView<TextView>(R.id.tv_func_des)

        ViewAnimator.fadeOut(tvFuncDes)

        val thumbnailCur = item.contentSnapshot.thumbnail

        val ivThumb = holder.getView<ImageView>(R.id.iv_edit_content_thumb)

        GlideApp.with(ivThumb.context).load(thumbnailCur).transform(RoundedCorners(roundRadius)).into(ivThumb)
        // holder.adapterPosition is the RecyclerView position, which counts any header views.
        // selPosition must be set in that same numbering.
        val adapterPosition = holder.adapterPosition

        val clContainer = holder.getView<View>(R.id.cl_edit_content_container)

        if (adapterPosition == selPosition) {
            clContainer.setBackgroundResource(R.drawable.bg_border_content_sel)
        } else {
            // Recycled holders can still carry the border from an item that was selected before,
            // so it is cleared here.
            clContainer.background = null
        }
    }


}
