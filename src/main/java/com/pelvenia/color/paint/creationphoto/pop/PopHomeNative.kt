/*
 * A full-screen popup that shows a native express ad inside a ViewNativeAdHolder; the cancel icon
 * dismisses it.
 */
package com.pelvenia.color.paint.creationphoto.pop

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.pelvenia.color.paint.creationphoto.view.ViewNativeAdHolder
import com.photoeditor.creationphoto.R

class PopHomeNative(context: Context) : PopupWindow(context) {

    private val adHolder: ViewNativeAdHolder

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.pop_native_home_album,
                null)
        contentView = view
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isClippingEnabled = false
        setBackgroundDrawable(null)

        adHolder = view.findViewById(R.id.v_native_pop_container)
        view.findViewById<View>(R.id.iv_pop_native_cancel).setOnClickListener { dismiss() }
    }

    /**
     * The ad is loaded into the holder with the "pop" tag before the window appears. With a null
     * parent, the ad is neither loaded nor shown.
     */
    fun show(parent: View?,ad: TTNativeExpressAd) {
        if (parent != null) {
            adHolder.loadAd("pop",ad)
            showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0)
        }
    }
}
