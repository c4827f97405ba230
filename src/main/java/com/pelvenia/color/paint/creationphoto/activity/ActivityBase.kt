/*
 * Provides a shared activity base that turns a chosen photo into a face cutout, runs a timed
 * face-scan popup, and shows a splash ad overlay when the app comes back to the foreground.
 * startCutout drives the cutout path: it checks a per-photo PNG cache, and on a miss it loads and
 * rotates the photo, checks for faces, sends it to a remote segmentation service for a mask, crops
 * to the mask and saves the result, then launches ActivityCutout. onStop and onResume share
 * openHandled, so the splash ad and the open_app event follow a return from the background.
 * Coroutines from lifecycleScope drive the UI, and network and pixel work switch to
 * Dispatchers.IO.
 */
package com.pelvenia.color.paint.creationphoto.activity

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import com.photoeditor.creationphoto.R
import com.photoeditor.creationphoto.R.id.v_click_holder
import com.pelvenia.color.paint.creationphoto.bean.BeanHomeItem
import com.pelvenia.color.paint.creationphoto.bean.MediaSource
import com.pelvenia.color.paint.creationphoto.pop.PopCameraScan
import ad.loader.AdManager
import app.analytics.Analytics
import app.image.loader.BitmapLoader
import app.image.loader.ChannelHelper
import app.image.loader.DeviceIdHelper
import app.image.loader.Logger
import app.image.loader.ToastHelper
import app.media.MediaImageUtil
import app.media.ViewAnimator
import app.net.api.ApiManager
import com.google.gson.JsonObject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

open class ActivityBase(@LayoutRes layoutRes: Int) : AppCompatActivity(layoutRes) {

    /**
     * Created on first use; onDestroy calls dismiss on it, so it is built at that point even if no
     * scan ever ran.
     */
    val popCameraScan: PopCameraScan by lazy {
        PopCameraScan(this)
    }

    /**
     * Resolved once: the device id when non-empty, else the analytics distinct id, else an empty
     * string. It is sent as androidId in each mask request.
     */
    private val deviceIdOrFallback by lazy {
        val did = DeviceIdHelper.getDeviceId(this)
        if (did.isNotEmpty()) did else (Analytics.getDistinctId(this) ?: "")
    }

    /**
     * True means the foreground open was already handled. onStop resets it from
     * Logger.isAppOnForeground, and onResume shows the splash ad only when it is false and ads are
     * allowed.
     */
    var openHandled = true

    /**
     * Inflated without a parent because it is added straight to the WindowManager as an overlay,
     * not into this activity's layout.
     */
    private val splashView by lazy {
        LayoutInflater.from(this)
            .inflate(R.layout.activity_splash, null)
    }
    private var adFinished = false
    private var adOpening = false

    /**
     * Main-looper handler for callers; onDestroy clears everything posted to it.
     */
    val handler: Handler = Handler(Looper.getMainLooper())

    /**
     * Read once per activity. When false, onResume marks the open as handled, so no splash ad or
     * open_app event fires.
     */
    val canShowAd by lazy {
        ChannelHelper.shouldShowAd(this)
    }

    /**
     * Returns the segmentation mask for faceBitmap, or null. The bitmap is Base64 encoded into a
     * JSON body and posted with processImage. The records string is decoded back into a bitmap
     * only for a successful HTTP response whose body code is 6000. Any exception inside the block
     * is dropped and also yields null, which startCutout treats like a missing face.
     */
    private suspend fun requestMask(faceBitmap: Bitmap): Bitmap? {
        return withContext(Dispatchers.IO) {
            var bitmap: Bitmap? = null
            try {
                val base64image = MediaImageUtil.encodeBase64(faceBitmap)
                JsonObject().apply {
                    addProperty("packageName", "com.photoeditor.creationphoto")
                    addProperty("image", base64image)
                    addProperty("deviceType", "android")
                    addProperty("androidId", deviceIdOrFallback)
                    addProperty("refine", 1)
                }.run {
                    val url = "https://api.segment-service.example/image/style/open/segment"
                    val response = ApiManager.getService().processImage(url, this)
                    if (response.isSuccessful) {
                        response.body()?.run {
                            Logger.log(message = "process res : " + this.code + "==" + this.msg)
                            if (code == 6000) {
                                records!!.toByteArray().run {
                                    bitmap = MediaImageUtil.decodeBase64(this)
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) { }
            bitmap
        }
    }

    /**
     * Copies only the pixels where the mask is not black from originalBitmap into a new ARGB
     * bitmap the size of the mask, tracking the bounding box of those pixels, then crops to that
     * box. originalBitmap must be at least as large as the mask, since it is read at the same
     * coordinates. When no box is found the original is returned unchanged, and startCutout checks
     * for this before recycling it.
     */
    private suspend fun cropToMask(maskBitmap: Bitmap, originalBitmap: Bitmap): Bitmap {
        return withContext(Dispatchers.IO) {
            // 创建一个与遮罩图大小相同的空白位图
            val croppedBitmap = Bitmap.createBitmap(maskBitmap.width, maskBitmap.height, Bitmap.Config.ARGB_8888)

            // 遍历遮罩图的每个像素
            var left = -1
            var top = -1
            var right = -1
            var bottom = -1
            // Rows are scanned top to bottom, so the first non-black row fixes top and bottom ends
            // on the last one. left and right take the minimum and maximum column over all rows.
            for (y in 0 until maskBitmap.height) {
                for (x in 0 until maskBitmap.width) {
                    val maskPixelColor = maskBitmap.getPixel(x, y)
                    // maskPixelColor == Color.BLACK表示空白部分
                    if (maskPixelColor != Color.BLACK) {
                        if (left == -1 || x < left){
                            left = x
                        }
                        if (right == -1 || x > right){
                            right = x
                        }
                        if (top == -1){
                            top = y
                        }
                        bottom = y
                        // 如果遮罩图像素在有效区域内，则获取原始图像的像素值
                        val originalPixelColor = originalBitmap.getPixel(x, y)
                        // 将原始图像的像素值设置到裁剪图像的相应位置
                        croppedBitmap.setPixel(x, y, originalPixelColor)
                    }
                }
            }
            if (left != -1
                && top != -1
                && right != -1
                && bottom != -1
                && (left != 0 || right != 0)
                && (top != 0 || bottom != 0)) {
                // Crops to the non-black bounding box, both ends included; for example, non-black
                // pixels in columns 10..20 and rows 5..15 give an 11x11 bitmap taken from (10, 5).
                Bitmap.createBitmap(croppedBitmap,left, top, right - left + 1, bottom - top + 1).also {
                    croppedBitmap.recycle()
                }
            } else {
                originalBitmap
            }
        }
    }

    /**
     * Loads the photo rotated by rotation and returns it when a face is found, else null. A null
     * count or a detector exception falls back to 10, so the photo is kept. Only a reported count
     * of 0 or less rejects it; for example, a count of 0 returns null.
     */
    suspend fun detectFace(url: String, rotation: Int): Bitmap? {
        BitmapLoader.loadRotatedBitmap(this, url, angle = rotation)?.run {
            val faceCount = try {
                MediaImageUtil.detectFaceCount(this) ?: 10
            } catch (e: Exception) {
                Logger.log(message = "face detect error " + e.message)
                10
            }
            if (faceCount > 0) {
                return this
            }
        }
        return null
    }

    /**
     * Puts adView into the splash layout's holder, replacing any earlier view. It then attaches
     * the splash layout to the window as a full-screen transparent overlay that also covers the
     * display cutout on Android P and above. The attach check stops a second addView of the same
     * view, which WindowManager rejects.
     */
    private fun showSplash(adView: View) {
        splashView.findViewById<FrameLayout>(R.id.fl_splash_holder).run {
            removeAllViews()
            addView(adView)
            val params = WindowManager.LayoutParams()
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.MATCH_PARENT
            params.gravity = Gravity.TOP
            params.format = PixelFormat.TRANSPARENT
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION
            params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
            if (!ViewCompat.isAttachedToWindow(this)) {
                windowManager.addView(splashView, params)
            }
        }
    }

    /**
     * Produces a cutout for mediaBean and opens ActivityCutout with it. The click holder view is
     * made clickable while the work runs, so it takes touches, and is set unclickable again on
     * each exit path. Results are cached under cacheDir/cutout_cache, keyed by the photo's last
     * path segment before its first dot, so a second call for the same photo skips detection,
     * network and cropping.
     */
    fun startCutout(mediaBean: MediaSource, editBean: BeanHomeItem,
                    progressBar: ProgressBar?, from: String, autoFinish: Boolean) {
        lifecycleScope.launch {
            findViewById<View>(v_click_holder).isClickable = true
            progressBar?.run {
                ViewAnimator.show(this)
            }
            // For example, a photoUri ending in IMG_1.jpg gives IMG_1 and the cache file
            // cutout_cache/IMG_1.png. An empty key skips the whole cutout.
            val cachePath = Uri.parse(mediaBean.photoUri).lastPathSegment?.substringBefore(".")
            if (!cachePath.isNullOrEmpty()) {
                val cacheFolder = File(cacheDir.absolutePath + File.separator + "cutout_cache").also {
                    if (!it.exists()) {
                        it.mkdir()
                    }
                }
                val cacheFile = File(cacheFolder, "$cachePath.png")
                val cacheResultFile = if (!cacheFile.exists()) {
                    // The rotation is stored back on mediaBean so that detectFace loads the photo
                    // with it.
                    mediaBean.rotation = withContext(Dispatchers.IO) {
                        BitmapLoader.getRotationAngle(mediaBean.photoUri, this@ActivityBase)
                    }
                    val faceBitmap = detectFace(mediaBean.photoUri, mediaBean.rotation) ?: run {
                        progressBar?.run {
                            ViewAnimator.hide(this)
                        }
                        ToastHelper.show(R.string.camera_face_not_detected_media_sel)
                        findViewById<View>(v_click_holder).isClickable = false
                        return@launch
                    }
                    // A null mask, from a failed request or any other response code, ends with the
                    // same face-not-detected toast as a missing face.
                    val maskBitmap = requestMask(faceBitmap) ?: run {
                        progressBar?.run {
                            ViewAnimator.hide(this)
                        }
                        ToastHelper.show(R.string.camera_face_not_detected_media_sel)
                        findViewById<View>(v_click_holder).isClickable = false
                        return@launch
                    }
                    val croppedBitmap = cropToMask(maskBitmap, faceBitmap)
                    // The mask is no longer needed after cropping. The face bitmap is recycled
                    // only when cropToMask returned a new bitmap; when it returned faceBitmap
                    // itself, that bitmap is still to be saved.
                    if (!maskBitmap.isRecycled) {
                        maskBitmap.recycle()
                    }
                    if (croppedBitmap != faceBitmap && !faceBitmap.isRecycled) {
                        faceBitmap.recycle()
                    }
                    // Saved before launching so that ActivityCutout receives a file path and later
                    // calls find it in the cache.
                    MediaImageUtil.saveBitmap(
                        croppedBitmap,
                        this@ActivityBase,
                        cacheFile.absolutePath,
                        false
                    )
                    MediaSource(
                        photoUri = cacheFile.absolutePath,
                        type = "photo",
                    )
                } else {
                    MediaSource(
                        photoUri = cacheFile.absolutePath,
                        type = "photo"
                    )
                }
                progressBar?.run {
                    ViewAnimator.hide(this)
                }
                openCutout(cacheResultFile, editBean, autoFinish, from)
                findViewById<View>(v_click_holder).isClickable = false
            }else {
                findViewById<View>(v_click_holder).isClickable = false
            }
        }
    }

    /**
     * Shows the scan popup over parent and fails fast when no face is found. Otherwise it steps
     * through three timed stages and a result stage, then dismisses and calls invokeSuc. The
     * success path takes about 7.5 seconds: 2 s, then 3 x 1.5 s, then 1 s. A null face count
     * throws at the !! and lands in the catch, which dismisses and calls invokeFailed.
     */
    fun runScan(parent: View, bitmap: Bitmap,
                invokeSuc: () -> Unit,
                invokeFailed: () -> Unit) {
        lifecycleScope.launch {
            try {
                popCameraScan.showScan(parent, bitmap)

                // 检测人脸
                val faceCount = MediaImageUtil.detectFaceCount(bitmap)!!

                if (faceCount <= 0) {
                    // 没检测到人脸，显示错误并关闭
                    ToastHelper.show(R.string.camera_face_not_detected)

                    withContext(Dispatchers.IO) { delay(1000) }
                    popCameraScan.dismiss()
                    invokeFailed()
                    return@launch
                }

                // 延迟2秒
                delay(2000L)

                // 明确控制扫描动画序列
                for (stage in 0 until 3) {
                    when (stage) {
                        0 -> popCameraScan.showFirstStage()
                        1 -> popCameraScan.showSecondStage()
                        else -> popCameraScan.showThirdStage()
                    }
                    withContext(Dispatchers.IO) { delay(1500) } // 每个阶段停留1.5秒
                }

                popCameraScan.showResultStage()  // 结果展示

                // 最终等待并关闭
                withContext(Dispatchers.IO) { delay(1000) }
                popCameraScan.dismiss()
                invokeSuc()
            } catch (e: Exception) {
                // A cancelled scan (the screen is gone) reports nothing; any other failure closes
                // the popup and reports failure.
                if (e is CancellationException) throw e
                popCameraScan.dismiss()
                invokeFailed()
            }
        }
    }

    /**
     * Thin wrapper around ActivityCutout.launch, which takes from before autoFinish, the reverse
     * of this method's parameter order.
     */
    private fun openCutout(
        mediaBean: MediaSource, editBean: BeanHomeItem,
        autoFinish: Boolean, from: String
    ) {
        ActivityCutout.launch(
            this@ActivityBase,
            mediaBean,
            editBean,
            from, autoFinish
        )
    }

    /**
     * The ad view from the load callback is shown through showSplash, and onSplashEnd removes the
     * overlay and clears adOpening.
     */
    private fun showSplashAd() {
        // adFinished is set once an ad has shown, so later resumes show no other. adOpening
        // blocks a second show until the ad closes or fails to load.
        if (adFinished) return
        if (adOpening) return
        adOpening = true
        AdManager.loadSplashAd(this@ActivityBase, invokeOnSuc = { adView ->
            showSplash(adView)
        }, onSplashEnd = {
            adOpening = false
            if (ViewCompat.isAttachedToWindow(splashView)) {
                windowManager.removeViewImmediate(splashView)
            }
        }, onAdShow = {
            adFinished = true
        })
    }

    /**
     * Only the true case changes anything; passing false leaves the status bar as it was. The
     * flags let content draw behind the now transparent status bar.
     */
    fun setTransparentStatus(transparent: Boolean) {
        if (transparent) {
            window.statusBarColor = Color.TRANSPARENT
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
    }

    /**
     * Ads are initialised before any resume can request a splash ad. The navigation bar is hidden
     * again on each system UI visibility change, so it stays hidden after the system reveals it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AdManager.initAds(this)
        // 隐藏系统导航栏
        Logger.hideNavigationBar(this)
        window.decorView.setOnSystemUiVisibilityChangeListener {
            Logger.hideNavigationBar(this)
        }
    }

    /**
     * Dismisses the scan popup and drops queued handler work before the activity goes.
     */
    override fun onDestroy() {
        popCameraScan.dismiss()
        // The splash ad's overlay is attached only while it shows, and goes with this activity.
        if (adOpening && ViewCompat.isAttachedToWindow(splashView)) {
            windowManager.removeViewImmediate(splashView)
        }
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * For example, after onStop leaves openHandled false, the next resume with ads allowed logs
     * open_app once and starts the splash ad. Later resumes do nothing until another onStop sets
     * it false again.
     */
    override fun onResume() {
        super.onResume()
        if (!canShowAd) {
            openHandled = true
        }
        if (!openHandled) {
            openHandled = true
            Analytics.track("open_app", this)
            showSplashAd()
        }
    }

    /**
     * Stores the result of Logger.isAppOnForeground; a false result arms the next onResume to
     * handle an app open.
     */
    override fun onStop() {
        super.onStop()
        openHandled = Logger.isAppOnForeground(this)
    }
}
