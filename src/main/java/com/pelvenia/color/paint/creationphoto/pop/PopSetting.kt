/*
 * Builds a full-screen settings popup from R.layout.pop_setting and routes taps on its rows
 * through one onClick. The init block wires each clickable view to this popup as listener, fills
 * the version label and sets window flags. showAtParent then places the popup at the parent's
 * top-left. A tap closes the popup, starts a system share, opens a second feedback popup, logs the
 * device id, or passes a fixed page address to Logger.openWebPage. Dismissing this popup also
 * dismisses the feedback popup, which is created lazily.
 */
package com.pelvenia.color.paint.creationphoto.pop

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import app.image.loader.DeviceIdHelper
import app.image.loader.Logger
import com.photo.creation.editor.common.share.ShareHelper
import com.photoeditor.creationphoto.R

class PopSetting(private val mContext: Context) : PopupWindow(mContext),
    View.OnClickListener,
    PopupWindow.OnDismissListener {

    init {
        val view = LayoutInflater.from(mContext).inflate(R.layout.pop_setting, null)
        view.findViewById<View>(R.id.iv_setting_back).setOnClickListener(this)
        view.findViewById<View>(R.id.tv_setting_share).setOnClickListener(this)
        view.findViewById<View>(R.id.rl_setting_feedback).setOnClickListener(this)
        view.findViewById<View>(R.id.rl_setting_terms_of_use).setOnClickListener(this)
        view.findViewById<View>(R.id.rl_setting_privacy_policy).setOnClickListener(this)
        view.findViewById<View>(R.id.rl_setting_copyright).setOnClickListener(this)
        view.findViewById<View>(R.id.v_hide_holder).setOnClickListener(this)

        val versionTv = view.findViewById<TextView>(R.id.tv_setting_version)
        // The label reads the app name, a space, then V and the fixed version string.
        versionTv.text = String.format("%s V%s", mContext.getString(R.string.app_name), "1.0")

        contentView = view
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        animationStyle = R.style.anim_pop_setting
        setBackgroundDrawable(null)
        setOnDismissListener(this)
        // With clipping off, the full-size window may extend past the screen edges; being
        // focusable lets it take focus so back presses reach it.
        isClippingEnabled = false
        isFocusable = true
    }

    val feedBackPop: PopFeedBack by lazy { PopFeedBack(mContext) }

    fun showAtParent(parent: View) {
        showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_setting_back -> dismiss()

            R.id.tv_setting_share -> share()

            R.id.rl_setting_feedback -> {
                // The feedback popup anchors to an Activity's decor view, so a tap from any other
                // context does nothing.
                if (mContext is Activity) {
                    // Show the feedback pop over the activity's window
                    feedBackPop.showAt(mContext.window.decorView)
                }
            }

            R.id.v_hide_holder -> {
                Logger.logDeviceId(mContext, DeviceIdHelper.getDeviceId(mContext))
            }

            R.id.rl_setting_terms_of_use -> {
                Logger.openWebPage("http://resource.cdn.example/file/docs/termsofuse.html", mContext)
            }

            R.id.rl_setting_privacy_policy -> {
                Logger.openWebPage("http://resource.cdn.example/file/docs/privacypolicy.html", mContext)
            }

            R.id.rl_setting_copyright -> {
                Logger.openWebPage("http://resource.cdn.example/file/docs/copyright.html", mContext)
            }

            else -> {
            }
        }
    }

    override fun onDismiss() {
        feedBackPop.dismiss()
    }

    /**
     * Shares the app, its name and its store link, through the system share sheet.
     */
    fun share() {
        // The shared text is the app name followed by a market link built from this package's
        // name.
        ShareHelper().shareToSystem(mContext, mContext.getString(R.string.app_name) + " market://details?id=" + mContext.packageName, null, "text")
    }
}
