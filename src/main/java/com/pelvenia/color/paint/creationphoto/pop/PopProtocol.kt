/*
 * A full-screen consent popup. Its protocol text has two coloured, clickable titles that open web
 * pages. The agree and refuse buttons forward to the hosting Context when it implements
 * ProtocolCallback, and neither button dismisses the popup. Each call to show rebuilds the styled
 * text before displaying the window.
 */
package com.pelvenia.color.paint.creationphoto.pop

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import app.image.loader.Logger
import com.photoeditor.creationphoto.R

class PopProtocol(private val context: Context) : PopupWindow(context), View.OnClickListener {

     interface ProtocolCallback {
        fun onRefuse()
        fun onAgree()
    }

    private val contentText: TextView
    private val agreeView: View
    private val refuseView: View

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.pop_protocol, null)
        contentView = view
        contentText = view.findViewById(R.id.tv_protocol_content)
        agreeView = view.findViewById(R.id.tv_agree)
        refuseView = view.findViewById(R.id.tv_refuse)
        agreeView.setOnClickListener(this)
        refuseView.setOnClickListener(this)
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        animationStyle = R.style.anim_popupWindow
        isClippingEnabled = false
        setBackgroundDrawable(null)
    }

    /**
     * Finds the two titles by searching the protocol_content resource for the literal bracketed
     * strings, then spans six characters from each start. Both titles must appear in the string,
     * because a missing one gives -1 and an invalid span range. Only the first occurrence of each
     * title is linked.
     */
    fun bindContent() {
        val ssb = SpannableStringBuilder()
        val str = context.getString(R.string.protocol_content)
        val clickStartPrivacy = str.indexOf("《隐私政策》")
        val clickStartTerms = str.indexOf("《用户协议》")

        // Tapping a title opens its page through Logger.openWebPage.
        val privacy: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                Logger.openWebPage("http://resource.example/privacypolicy.html", context)
            }
        }
        val terms: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                Logger.openWebPage("http://resource.example/termsofuse.html", context)
            }
        }
        // Two separate colour spans are needed because a single span object can be attached to a
        // Spannable at only one range.
        val privacyColor = ForegroundColorSpan(Color.parseColor("#3762FF"))
        val termsColor = ForegroundColorSpan(Color.parseColor("#3762FF"))
        // The text must be appended before setSpan, since span ranges have to lie within text that
        // already exists. For example, a title starting at 10 is spanned over 10 to 16, which
        // covers both brackets.
        ssb.append(str)
        // each bracketed title is 6 characters long
        ssb.setSpan(privacy, clickStartPrivacy, clickStartPrivacy + 6,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        ssb.setSpan(terms, clickStartTerms, clickStartTerms + 6,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        ssb.setSpan(privacyColor, clickStartPrivacy, clickStartPrivacy + 6,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        ssb.setSpan(termsColor, clickStartTerms, clickStartTerms + 6,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        // A transparent highlight stops a coloured background from flashing when a link is tapped.
        contentText.highlightColor = Color.TRANSPARENT
        // Without LinkMovementMethod, touches on the text are never dispatched to the
        // ClickableSpans.
        contentText.movementMethod = LinkMovementMethod.getInstance()
        contentText.text = ssb
    }

    /**
     * The content is rebound on every show, so each display builds new spans.
     */
    fun show(parent: View) {
        bindContent()
        showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0)
    }

    override fun onClick(v: View) {
         when (v.id) {
             R.id.tv_agree -> {
                 // If the Context is not a ProtocolCallback, both buttons do nothing and the popup
                 // stays open.
                 if (context is ProtocolCallback) {
                     context.onAgree()
                 }
             }
             R.id.tv_refuse -> {
                 if (context is ProtocolCallback) {
                     context.onRefuse()
                 }
             }
         }
    }
}
