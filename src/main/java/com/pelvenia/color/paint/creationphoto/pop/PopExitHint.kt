/*
 * A centred, wrap-content confirmation popup with two buttons. The negative button dismisses it,
 * and the positive button notifies the hosting Context when that Context implements ExitCallback.
 */
package com.pelvenia.color.paint.creationphoto.pop

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.photoeditor.creationphoto.R

class PopExitHint(private val context: Context) : PopupWindow(context), View.OnClickListener {

    /**
     * Must be implemented by the Context passed to the constructor. The popup does not dismiss
     * itself on confirm, so the implementer decides what happens to it.
     */
    interface ExitCallback {
        fun onConfirm()
    }

    init {
        setClippingEnabled(false)
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        setBackgroundDrawable(null)
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_save_hint, null)

        contentView.findViewById<TextView>(R.id.dialog_save_negative)
                .setOnClickListener(this)
        contentView.findViewById<TextView>(R.id.dialog_save_positive)
                .setOnClickListener(this)
    }

    /**
     * A null parent makes this a silent no-op.
     */
    fun showAtCenter(parentView: View?) {
        if (parentView != null) {
            showAtLocation(parentView, Gravity.CENTER, 0, 0)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.dialog_save_positive -> {
                // If the Context is not an ExitCallback, the positive click does nothing and the
                // popup stays open.
                if (context is ExitCallback) {
                    context.onConfirm()
                }
            }
            R.id.dialog_save_negative -> {
                dismiss()
            }
        }
    }
}
