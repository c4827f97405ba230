/*
 * Shows picked media as thumbnails in a bottom strip. Each photoUri is loaded through Glide as an
 * itemDimension square, centre-cropped.
 */
package app.edit.adapter

import android.widget.ImageView
import app.GlideApp
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvenia.color.paint.creationphoto.bean.MediaSource
import com.photoeditor.creationphoto.R
import com.bumptech.glide.load.resource.bitmap.CenterCrop

class MediaSelBottomAdapter(layoutResId: Int = R.layout.adapter_media_sel_bottom_item, var itemDimension: Int = 0, itemList: MutableList<MediaSource>? = null) : BaseQuickAdapter<MediaSource, BaseViewHolder>(layoutResId, itemList) {

    override fun convert(holder: BaseViewHolder, item: MediaSource) {
        val ivThumb = holder.getView<ImageView>(R.id.iv_media_sel_bottom_thumb)
        // dontAnimate skips Glide's transition, so thumbnails appear at once when the strip
        // rebinds.
        GlideApp.with(ivThumb.context).load(item.photoUri).override(itemDimension,itemDimension).transform(CenterCrop()).dontAnimate().into(ivThumb)
    }

}
