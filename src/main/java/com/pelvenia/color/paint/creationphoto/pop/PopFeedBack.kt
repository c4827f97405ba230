/*
 * A full-screen feedback popup with a back button that dismisses it and an email action. The email
 * action builds a support email and opens the system chooser. The subject and recipient come from
 * string resources. The body is the email_content template filled with a fixed "1.0", the OS
 * release, the device model and the analytics distinct id, and it is sent as HTML text.
 */
package com.pelvenia.color.paint.creationphoto.pop

import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import app.analytics.Analytics
import com.photoeditor.creationphoto.R

class PopFeedBack(private val context: Context) : PopupWindow(context), View.OnClickListener {

    init {
        val view = LayoutInflater.from(context)
                .inflate(R.layout.pop_feedback, null)
        view.findViewById<View>(R.id.v_email_action).setOnClickListener(this)
        view.findViewById<View>(R.id.iv_feedback_back).setOnClickListener(this)
        contentView = view

        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        animationStyle = R.style.anim_popupWindow
        isClippingEnabled = false
        setBackgroundDrawable(null)
    }

    private fun buildEmailBody(): String {
        // A null distinct id becomes an empty string, so the template never shows the word "null".
        val distinctId = Analytics.getDistinctId(context) ?: ""
        return context.getString(R.string.email_content,
                "1.0", Build.VERSION.RELEASE, Build.MODEL, distinctId)
    }

    fun showAt(mainView: View) {
        showAtLocation(mainView, Gravity.NO_GRAVITY, 0, 0)
    }

    /**
     * Picks the MIME type from whether there is a body, adds the recipient only when one is given,
     * then launches a chooser so the user selects the mail app.
     */
    private fun sendEmail(ctx: Context, emailSubject: String?, emailBody: String?, emailTo: String?) {
        val emailIntent = Intent(android.content.Intent.ACTION_SEND)
        // Set content type
        if (emailBody != null && emailBody.isNotEmpty()) {
            emailIntent.type = "text/html"
        } else {
            emailIntent.type = "application/octet-stream"
        }
        if (emailTo != null && emailTo.isNotEmpty()) {
            // EXTRA_EMAIL expects an array of addresses, so the single address is wrapped in one.
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, arrayOf(emailTo))
        }
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject)
        // Html.fromHtml converts the HTML body into styled text for the mail app.
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(emailBody))
        // Finally send email
        ctx.startActivity(Intent.createChooser(emailIntent, ctx
                .getString(R.string.send_email)))
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_feedback_back -> {
                dismiss()
            }
            R.id.v_email_action -> {
                // The body is rebuilt on every click, so it reflects the current distinct id.
                sendEmail(context, context.getString(R.string.supportemail_subject), buildEmailBody(),
                        context.getString(R.string.supportemail_address))
            }
        }
    }
}
