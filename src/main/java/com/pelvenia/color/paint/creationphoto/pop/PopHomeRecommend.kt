/*
 * A centred, full-screen recommendation popup showing one home item's thumbnail and description.
 * The cancel icon dismisses it. The action area forwards the current item to the hosting Context
 * when that Context implements RecommendCallback.
 */
package com.pelvenia.color.paint.creationphoto.pop

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.pelvenia.color.paint.creationphoto.bean.BeanHomeItem
import com.photoeditor.creationphoto.R

class PopHomeRecommend(private val context: Context) : PopupWindow(context), View.OnClickListener {

    interface RecommendCallback {
        fun onRecommendAction(item: BeanHomeItem?)
    }

    /**
     * The item most recently passed to show. It stays null until show succeeds, and the callback
     * receives it as is.
     */
    private var item: BeanHomeItem? = null
    private val thumbView: ImageView
    private val desText: TextView

    init {
        setClippingEnabled(false)
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        setBackgroundDrawable(null)
        contentView = LayoutInflater.from(context)
                .inflate(R.layout.pop_home_recommend_hint, null)

        contentView.findViewById<ImageView>(R.id.iv_recommend_cancel)
                .setOnClickListener(this)
        contentView.findViewById<View>(R.id.v_recommend_action)
                .setOnClickListener(this)

        thumbView = contentView.findViewById(R.id.iv_recommend_thumb)
        desText = contentView.findViewById(R.id.tv_recommend_des)
    }

    /**
     * Shows the window first, then stores the bean and fills the thumbnail from its localThumbnail
     * resource and the text from des. With a null parent, nothing changes.
     */
    fun show(parent: View?,bean : BeanHomeItem) {
        if (parent != null) {
            showAtLocation(parent, Gravity.CENTER, 0, 0)
            this.item = bean
            thumbView.setImageResource(item!!.localThumbnail)
            desText.setText(item!!.des)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_recommend_cancel -> {
                dismiss()
            }
            R.id.v_recommend_action -> {
                // The action click does not dismiss the popup. A Context that is not a
                // RecommendCallback makes the click do nothing.
                if (context is RecommendCallback) {
                    context.onRecommendAction(item)
                }
            }
        }
    }
}
