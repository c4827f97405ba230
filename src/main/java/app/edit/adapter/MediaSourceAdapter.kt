/*
 * Binds a media picker grid of a camera tile, photos and videos. Only items whose beanType is
 * "normal" are bound; other items leave their views untouched. Each bind chooses the image source
 * by type, shows a duration badge for videos and the camera entry for the camera tile, and marks
 * selected items with a mask and a check icon. LoadMoreModule lets the owner page in further
 * media.
 */
package app.edit.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.GlideApp
import app.media.ViewAnimator
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvenia.color.paint.creationphoto.bean.MediaSource
import com.photoeditor.creationphoto.R
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import java.util.Locale

class MediaSourceAdapter(layoutResId: Int = R.layout.adapter_mediasource, data: MutableList<MediaSource>? = null, var itemDimension: Int = 0) : BaseQuickAdapter<MediaSource, BaseViewHolder>(layoutResId, data), LoadMoreModule {

    /**
     * Formats a millisecond count as minutes and seconds, for example 65,000 ms is shown as 01:05
     * and an hour and five seconds as 60:05.
     */
    private fun durationFormat(millis: Long) = String.format(Locale.ENGLISH, "%02d:%02d", millis / 60000, millis / 1000 % 60)

    override fun convert(holder: BaseViewHolder, item: MediaSource) {

        if (item.beanType == "normal") {
            bindMediaItem(holder, item)
        }
    }

    private fun bindMediaItem(holder: BaseViewHolder, item: MediaSource) {
        val sivSelPic = holder.getView<ImageView>(R.id.iv_media_thumb)

        val mask = holder.getView<View>(R.id.v_media_sel_mask)

        // pic is either a drawable id or a URI, and Glide loads both. Each known type fades the
        // selection mask out first, and the selection check below fades it back in. That order
        // lets a selected item keep its mask on a recycled view.
        val pic = when (item.type) {
            "camera" -> {
                ViewAnimator.fadeOut(mask)
                R.drawable.bg_media_sel_first_item
            }
            "photo" -> {
                ViewAnimator.fadeOut(mask)
                item.photoUri
            }
            "video" -> {
                ViewAnimator.fadeOut(mask)
                item.videoUri
            }
            else -> {
                ""
            }
        }
        sivSelPic.visibility = View.VISIBLE

        // The corner radius here is a fixed 40 pixels rather than a constructor value.
        GlideApp.with(sivSelPic.context).load(pic).override(itemDimension, itemDimension).transform(CenterCrop(), RoundedCorners(40)).dontAnimate().into(sivSelPic)
        val tvVideoDuration = holder.getView<TextView>(R.id.tv_video_duration)
        tvVideoDuration.visibility = View.VISIBLE


        // The badge uses durationFormat, so a 125,000 ms video shows 02:05.
        if (item.type.equals("video", ignoreCase = true)) {
            tvVideoDuration.visibility = View.VISIBLE
            // Videos without a known duration are shown as 00:05
            tvVideoDuration.text = durationFormat(if (item.duration == 0L) 5000L else item.duration)
        } else {
            tvVideoDuration.visibility = View.GONE
        }

        val layoutCameraEntry = holder.getView<LinearLayout>(R.id.ll_goto_take_pic)

        if (item.type == "camera") {
            layoutCameraEntry.visibility = View.VISIBLE
        } else {
            layoutCameraEntry.visibility = View.GONE
        }

        val ivSelIndex = holder.getView<ImageView>(R.id.iv_media_item_select)
        // A selected item shows both the mask and the check icon. An unselected item hides the
        // icon and leaves the mask as the type branch set it.
        if (item.isSelectInAlbum) {
            ViewAnimator.fadeIn(mask)
            ivSelIndex.visibility = View.VISIBLE
        } else {
            ivSelIndex.visibility = View.GONE
        }
    }
}
