/*
 * Gathers small helpers for logging, system UI, intents, rect fitting and file paths. log writes
 * to Logcat under one tag. The path helpers build on one another, so isResourceReady checks the
 * same config.json that getConfigFilePath names inside getResourceDir.
 */
package app.image.loader

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.graphics.RectF
import android.net.Uri
import android.os.Environment
import android.provider.Settings
import android.util.Log
import android.view.View
import android.webkit.MimeTypeMap
import com.pelvenia.color.paint.creationphoto.db.bean.ResourceContent
import java.io.File
import kotlin.math.min

object Logger {
    private const val TAG = "CreationPhoto"

    /**
     * One entry for every call form: log("m"), log(msg = m), log(message = m) and
     * log(null, "m", 1, null). A level above 0 logs as an error.
     */
    @JvmStatic
    @JvmOverloads
    fun log(message: String? = null, msg: String? = message, level: Int = 0, tr: Throwable? = null) {
        // msg.toString() turns a null message into the text "null" instead of failing.
        if (level > 0) Log.e(TAG, msg.toString(), tr) else Log.d(TAG, msg.toString(), tr)
    }

    fun logDeviceId(context: Context, deviceId: String) = log(msg = "deviceId==$deviceId")

    @JvmStatic
    fun hideNavigationBar(activity: Activity) {
        @Suppress("DEPRECATION")
        activity.window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    /**
     * Returns false when the process list is null, through the == true comparison.
     */
    fun isAppOnForeground(context: Context): Boolean =
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).runningAppProcesses
            ?.any { it.processName == context.packageName && it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND } == true

    fun openWebPage(url: String, context: Context) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * Opens the app's details page in the system settings, where permissions are granted.
     */
    fun openPermissionSettings(context: Context) {
        context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null)))
    }

    /**
     * Takes the text after the last dot in lower case: photo.JPG looks up jpg, which gives
     * image/jpeg. A path without a dot looks up an empty extension.
     */
    @JvmStatic
    fun getMimeType(path: String): String? =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substringAfterLast('.', "").lowercase())

    /**
     * The largest w:h rect centred in rect.
     */
    fun fitCenter(w: Float, h: Float, rect: RectF): RectF {
        // For a 200x100 source in a 400x400 rect, scale is min(2, 4) = 2. That gives a 400x200
        // rect centred vertically, with 100 left above and below.
        val scale = min(rect.width() / w, rect.height() / h)
        val halfW = w * scale / 2
        val halfH = h * scale / 2
        return RectF(rect.centerX() - halfW, rect.centerY() - halfH, rect.centerX() + halfW, rect.centerY() + halfH)
    }

    /**
     * The timestamp in the name puts each capture in a new file in the app's cache.
     */
    fun getCameraPhotoPath(context: Context): String =
        File(context.cacheDir, "camera_${System.currentTimeMillis()}.jpg").absolutePath

    /**
     * A saved picture goes to the public pictures folder.
     */
    fun createFilePath(context: Context, name: String): String {
        // apply runs mkdirs so the folder exists before the path is returned.
        @Suppress("DEPRECATION")
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }
        return File(dir, name).absolutePath
    }

    /**
     * A template's zip is unpacked into a directory of its own, named by its id, under
     * files/resource; its config JSON is config.json there.
     */
    fun getResourceDir(context: Context, content: ResourceContent): String =
        File(context.filesDir, "resource" + File.separator + content.id).absolutePath

    fun getConfigFilePath(context: Context, content: ResourceContent): String =
        getResourceDir(context, content) + File.separator + "config.json"

    /**
     * A resource counts as ready once config.json exists; the rest of the unpacked directory is
     * not looked at.
     */
    fun isResourceReady(context: Context, content: ResourceContent) = File(getConfigFilePath(context, content)).exists()
}
