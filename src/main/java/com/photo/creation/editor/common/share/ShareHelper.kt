/*
 * Builds and starts share intents. One is a system chooser over ACTION_SEND for any app. The other
 * is an ACTION_SEND aimed at a fixed WeChat activity. isAppInstalled lets callers choose between
 * the two. Both picture paths add FLAG_GRANT_READ_URI_PERMISSION, so the receiving app may read a
 * content uri it does not own.
 */
package com.photo.creation.editor.common.share

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

class ShareHelper {

    /**
     * The system share sheet; type "photo" shares the picture at uri, any other type the text.
     */
    fun shareToSystem(context: Context, text: String, uri: Uri?, type: String) {
        val intent = Intent(Intent.ACTION_SEND)
            .setType(if (type == "photo") "image/*" else "text/plain")
            .putExtra(Intent.EXTRA_TEXT, text)
        // With a null uri only EXTRA_TEXT is sent. The stream and the read grant go on together,
        // or not at all.
        uri?.let { intent.putExtra(Intent.EXTRA_STREAM, it).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) }
        // A null chooser title leaves the heading to the system.
        context.startActivity(Intent.createChooser(intent, null))
    }

    /**
     * Sends the picture to a WeChat chat, or to Moments when moments is true.
     */
    fun shareToWeChat(context: Context, uri: Uri, moments: Boolean) {
        // startActivity fails when this component is absent, so the package must be known
        // installed (isAppInstalled) before this call.
        val target = if (moments) "com.tencent.mm.ui.tools.ShareToTimeLineUI" else "com.tencent.mm.ui.tools.ShareImgUI"
        context.startActivity(
            Intent(Intent.ACTION_SEND)
                .setComponent(ComponentName(WECHAT, target))
                .setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        )
    }

    companion object {
        private const val WECHAT = "com.tencent.mm"

        @JvmStatic
        fun isAppInstalled(context: Context, packageName: String): Boolean = try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
