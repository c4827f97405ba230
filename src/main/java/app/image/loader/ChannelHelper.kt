/*
 * Reads the CHANNEL_NAME manifest meta-data value and maps it to feature switches. getChannelName
 * is the single source of the value, and the other methods re-read it on each call and branch on
 * fixed channel names.
 */
package app.image.loader

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import app.prefs.AdConfig

object ChannelHelper {
    /**
     * Returns an empty string for a null context, missing meta-data or any exception from the
     * package manager.
     */
    fun getChannelName(context: Context?): String {
        if (context == null) {
            return ""
        }
        var channel = ""
        try {
            val packName = context.packageName
            val appInfo: ApplicationInfo? = context.applicationContext.packageManager?.getApplicationInfo(packName, PackageManager.GET_META_DATA)
            if (appInfo != null && appInfo.metaData != null) {
                channel = appInfo.metaData.getString("CHANNEL_NAME") ?: ""
            }
        } catch (e: Exception) {
        }
        return channel
    }

    fun getChannel(context: Context): String? {
        val channel = getChannelName(context)
        if (channel.isEmpty()) {
            return null
        }
        // Known channels are matched, but every non-empty channel yields an empty result
        when (channel) {
            "huawei" -> {}
            "xiaomi" -> {}
            "yingyongbao" -> {}
            "oppo" -> {}
            "vivo" -> {}
        }
        return ""
    }

    /**
     * Returns false only for the four listed channel names; any other value, including an empty
     * one, is permitted.
     */
    fun isPermitted(context: Context): Boolean = when (getChannelName(context)) {
        "cutout", "gender", "ancient", "children" -> false
        else -> true
    }

    /**
     * Two channels defer to AdConfig flags, which default to false.
     */
    fun shouldShowAd(context: Context): Boolean = when (getChannelName(context)) {
        "vivo" -> AdConfig.vvAdShow
        "huawei" -> AdConfig.hwAdShow
        else -> true
    }
}
