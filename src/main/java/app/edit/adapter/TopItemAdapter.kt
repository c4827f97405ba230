/*
 * Binds a top home item into one image view. Edit types 0 and 2 play their local thumbnail as an
 * animated GIF, and any other type sets it as a static background resource.
 */
package app.edit.adapter

import android.widget.ImageView
import app.GlideApp
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.gif.GifOptions
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvenia.color.paint.creationphoto.bean.BeanHomeItem
import com.photoeditor.creationphoto.R

class TopItemAdapter(layoutResId: Int = R.layout.adapter_home_top_item, itemList: MutableList<BeanHomeItem>? = null) : BaseQuickAdapter<BeanHomeItem, BaseViewHolder>(layoutResId, itemList) {
    override fun convert(holder: BaseViewHolder, item: BeanHomeItem) {
        val vBg = holder.getView<ImageView>(R.id.v_bg)
        if (item.editType == 0||item.editType==2) {
            // These edit types show their local thumbnail as a GIF
            val format = DecodeFormat.PREFER_ARGB_8888
            // GIF frames decode as ARGB_8888, keeping full colour and alpha.
            // DiskCacheStrategy.DATA stores only the source data on disk, so frames are decoded
            // again rather than cached.
            GlideApp.with(context).asGif()
                      .apply(RequestOptions.formatOf(format).set(GifOptions.DECODE_FORMAT, format).diskCacheStrategy(DiskCacheStrategy.DATA)).load(item.localThumbnail).into(vBg)
        } else {
            vBg.setBackgroundResource(item.localThumbnail)
        }
    }
}
