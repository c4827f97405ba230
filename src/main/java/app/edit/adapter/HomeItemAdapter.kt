/*
 * Binds one item of a horizontal home row. It sets the description text and loads a thumbnail
 * through Glide with a placeholder, centre-cropped and then rounded by roundRadius.
 */
package app.edit.adapter

import android.widget.ImageView
import android.widget.TextView
import app.GlideApp
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvenia.color.paint.creationphoto.bean.BeanHomeItem
import com.photoeditor.creationphoto.R
import com.bumptech.glide.load.resource.bitmap.CenterCrop

/**
 * roundRadius goes straight to Glide's RoundedCorners, which takes its radius in pixels.
 */
class HomeItemAdapter(private val roundRadius: Int,layoutResId:Int, itemList:MutableList<BeanHomeItem>?): BaseQuickAdapter<BeanHomeItem, BaseViewHolder> (layoutResId,itemList){
    override fun convert(holder: BaseViewHolder, item: BeanHomeItem) {
        val tvDes = holder.getView<TextView>(R.id.tv_des)
        tvDes.text = item.des


        val ivNormalThumb = holder.getView<ImageView>(R.id.iv_normal_thumb)

        // A local thumbnail of -1 means the online thumbnail is used
        val thumbnail = if(item.localThumbnail == -1) item.onLineThumbnail else item.localThumbnail

        // The transform order matters. CenterCrop fills the target shape first, so RoundedCorners
        // rounds the cropped edges rather than the edges of the uncropped image.
        GlideApp.with(ivNormalThumb.context)
            .asDrawable()
            .placeholder(R.drawable.bg_home_normal_item_holder)
            .load(thumbnail)
            .transform(CenterCrop(),RoundedCorners(roundRadius))
            .into(ivNormalThumb)

    }
}
