/*
 * A full-screen save-progress popup. show resets the progress to 0, starts the hint animation and
 * puts up the default texts. setProgress then updates the percentage text and the ViewMediaSave
 * view on each call. When the fraction reaches exactly 1, it switches to the success text, stops
 * the hint animation, plays the finish animation and dismisses itself after a delay.
 */
package com.pelvenia.color.paint.creationphoto.pop

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import app.media.ViewAnimator
import com.pelvenia.color.paint.creationphoto.view.ViewMediaSave
import com.photoeditor.creationphoto.R
import kotlin.math.roundToInt

class PopMediaSave(private val context: Context) : PopupWindow(context) {


    private var hintText : TextView
    private var mediaView: ViewMediaSave
    private var contentText : TextView

    init {
        setBackgroundDrawable(null)
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        contentView = LayoutInflater.from(context)
                .inflate(R.layout.pop_save_progress, null)
        isClippingEnabled = false
        hintText = contentView.findViewById(R.id.tv_save_hint)
        mediaView = contentView.findViewById(R.id.v_media_save)
        contentText = contentView.findViewById(R.id.tv_save_content)

        animationStyle = R.style.anim_popupWindow


    }

    fun setProgress(fraction : Float) {
        // The percent is rounded and capped. For example, 0.456 becomes 45.6 and rounds to 46,
        // while 1.2 would give 120 and is capped to 100. The view still receives the raw fraction.
        val percent = (fraction * 100).roundToInt().coerceAtMost(100);
        mediaView.progressPercent = fraction
        hintText.text = String.format("%s", "$percent" + "%")
        // This is an exact comparison, so only a fraction of exactly 1f triggers completion;
        // 0.999f does not.
        if (fraction == 1f) {
            contentText.setText(R.string.save_suc)
            ViewAnimator.stop(hintText)
            mediaView.playFinishAnim(200)
            // The delay is the view's animDuration, plus the same 200 passed to playFinishAnim,
            // plus 500 ms. Resetting after dismiss leaves the view fresh for the next show.
            hintText.postDelayed({
                dismiss()
                mediaView.reset()
            }, mediaView.animDuration + 200 + 500)
        }
    }

    fun show(parentView: View?) {
        if (parentView != null) {
            // With a null parent, nothing is started or shown. The hint text stays at
            // edit_save_hint until the first setProgress call replaces it.
            ViewAnimator.start(hintText)
            contentText.text = context.getString(R.string.inter_hint)
            hintText.text = context.getString(R.string.edit_save_hint)
            mediaView.progressPercent = 0f
            showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0)
        }
    }


}
