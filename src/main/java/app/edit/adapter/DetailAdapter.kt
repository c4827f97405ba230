/*
 * Binds a detail list that mixes content items with native ad slots. Item type 1 loads an effect
 * image and an original image into the detail layout. Type 0 fills the ad layout with an ad
 * fetched from AdManager. The ad from the latest successful type-0 bind is kept in nativeAd, so
 * destroyAd can release it.
 */
package app.edit.adapter

import android.view.View
import android.widget.ImageView
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvenia.color.paint.creationphoto.db.bean.ResourceContent
import com.pelvenia.color.paint.creationphoto.view.ViewNativeAdHolder
import com.photoeditor.creationphoto.R
import ad.loader.AdManager
import app.media.ViewAnimator
import app.GlideApp

class DetailAdapter : BaseMultiItemQuickAdapter<ResourceContent, BaseViewHolder>(null) {

    /**
     * Replaced on each type-0 bind that gets a non-null ad from AdManager.
     */
    var nativeAd: TTNativeExpressAd? = null

    fun destroyAd() {
        nativeAd?.destroy()
    }

    init {
        addItemType(1, R.layout.adapter_page_detail)
        addItemType(0, R.layout.adapter_detail_native_ad)
    }

    override fun convert(holder: BaseViewHolder, item: ResourceContent) {
        when (item.itemType) {
            0 -> {
                val vnaHolder = holder.getView<ViewNativeAdHolder>(R.id.vna_container)
                val mNativeExpressAD = AdManager.getDetailAd(vnaHolder.context)
                // When AdManager has no ad, the slot stays empty and nativeAd keeps its previous
                // value.
                if (mNativeExpressAD != null) {
                    nativeAd = mNativeExpressAD
                    vnaHolder.loadAd("detail", mNativeExpressAD, false)
                }

            }
            1 -> {
                val ivEffect = holder.getView<ImageView>(R.id.iv_detail_effect_thumb)
                val ivOriginal = holder.getView<ImageView>(R.id.iv_detail_original_thumb)

                loadImage(item.contentSnapshot.otherResource, ivEffect)
                loadImage(item.contentSnapshot.background, ivOriginal)
                // enableOriginalThumb picks which of the two images shows. Either the original
                // fades in while the effect fades out, or the original is hidden at once and the
                // effect fades in.
                if (item.enableOriginalThumb) {
                    ViewAnimator.fadeIn(ivOriginal)
                    ViewAnimator.fadeOut(ivEffect)
                } else {
                    ivOriginal.visibility = View.INVISIBLE
                    ViewAnimator.fadeIn(ivEffect)
                }

            }
        }
    }

    private fun loadImage(url: String, iv: ImageView) {
        GlideApp.with(iv.context).load(url).placeholder(R.drawable.bg_content_load_holder).into(iv)
    }
}
