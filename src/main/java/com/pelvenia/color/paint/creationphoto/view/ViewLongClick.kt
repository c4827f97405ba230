/*
 * Reports the end of a press. On ACTION_UP or ACTION_CANCEL it calls touchUpListener, then lets
 * View handle the event as usual, so clicks and long clicks still work.
 */
package com.pelvenia.color.paint.creationphoto.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class ViewLongClick @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var touchUpListener: TouchUpListener? = null

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Masking keeps only the action code.
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                touchUpListener?.onTouchUp()
            }
        }
        return super.onTouchEvent(event)
    }

    interface TouchUpListener {
        fun onTouchUp()
    }
}
