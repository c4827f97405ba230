/*
 * Binds the share screen list, which mixes recommended packages (type 1: thumbnail and
 * description) with native ad slots (type 0). An ad is fetched from AdManager once per position
 * and kept in cachePositionMap. Scrolling back therefore rebinds the same ad instead of requesting
 * another. destroyAds releases every cached ad and empties the map.
 */
package app.edit.adapter

import android.widget.ImageView
import android.widget.TextView
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvenia.color.paint.creationphoto.db.bean.BeanItem
import com.pelvenia.color.paint.creationphoto.view.ViewNativeAdHolder
import com.photoeditor.creationphoto.R
import ad.loader.AdManager
import app.GlideApp
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.bitmap.CenterCrop

class ShareAdapter(private val roundRadius: Int) : BaseMultiItemQuickAdapter<BeanItem, BaseViewHolder>(null) {
    // Native ads already shown, keyed by adapter position
    var cachePositionMap = HashMap<Int, TTNativeExpressAd>()

    fun destroyAds() {
        for (ad in cachePositionMap.values) {
            ad?.destroy()
        }
        cachePositionMap.clear()
    }

    init {
        addItemType(1, R.layout.adapter_share_recommend)
        addItemType(0, R.layout.adapter_share_native_ad)
    }

    override fun convert(holder: BaseViewHolder, item: BeanItem) {

        // Read before the branch because the ad cache is keyed by it. If items are inserted or
        // removed, a cached ad stays tied to its old position number.
        val adapterPosition = holder.adapterPosition
        when (item.itemType) {
            1 -> {
                val ivShareRecommend = holder.getView<ImageView>(R.id.iv_share_recommend)
                GlideApp.with(ivShareRecommend.context).load(item.packageSnapshot.thumbnail).transform(CenterCrop(), RoundedCorners(roundRadius)).placeholder(R.drawable.bg_content_load_holder ).into(ivShareRecommend)

                holder.getView<TextView>(R.id.tv_share_recommend).text = item.packagedes
            }
            0 -> {
                val vnaHolder = holder.getView<ViewNativeAdHolder>(R.id.v_share_native_holder)

                if (cachePositionMap.containsKey(adapterPosition)) {
                    val nativeAdDetail = cachePositionMap[adapterPosition]
                    if (nativeAdDetail != null) {
                        vnaHolder.loadAd("share", nativeAdDetail, false)
                        // Returning here skips a new AdManager request. A position with no cached
                        // ad, for example because AdManager returned null earlier, asks again on
                        // every bind.
                        return
                    }
                }
                val mNativeExpressAD = AdManager.getShareAd(vnaHolder.context)
                if (mNativeExpressAD != null) {
                    cachePositionMap[adapterPosition] = mNativeExpressAD
                    vnaHolder.loadAd("share", mNativeExpressAD, false)
                }



            }
        }
    }
}
