package com.pelvenia.color.paint.creationphoto.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.photoeditor.creationphoto.R
import app.image.loader.AdjustTracker

class ViewNativeAdHolder @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var roundRadius: Float = 0f
    /**
     * Built once at the first draw from the size then, using the radius read in init.
     */
    private val roundPath: Path by lazy {
        Path().apply {
            addRoundRect(0f, 0f, width.toFloat(), height.toFloat(), roundRadius, roundRadius, Path.Direction.CW)
        }
    }
    var nativeAd: TTNativeExpressAd? = null

    /**
     * Set as soon as loading starts. While it is true, further loadAd calls are ignored.
     */
    var loadStarted: Boolean = false
    var destroyOnDetach = false
    var position: String = ""

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ViewNativeAdHolder)
        roundRadius = typedArray.getDimension(R.styleable.ViewNativeAdHolder_adRoundRadius, roundRadius)
        typedArray.recycle()
        // onDraw clips to the round corners, so it must run even without a background.
        setWillNotDraw(false)
    }

    fun attachAdListeners(nativeAd: TTNativeExpressAd) {
        nativeAd.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
            override fun onAdShow(view: View, type: Int) {
                AdjustTracker.trackEvent("YOUR_EVENT_TOKEN")
            }

            override fun onAdClicked(view: View, type: Int) {
            }

            // Replaces any earlier content, so the holder shows only the latest rendered ad view.
            override fun onRenderSuccess(view: View, width: Float, height: Float) {
                this@ViewNativeAdHolder.removeAllViews()
                this@ViewNativeAdHolder.addView(view)
            }

            override fun onRenderFail(view: View, msg: String, code: Int) {
            }
        })
        // Only download-type ads (interaction type 4) get a download listener
        if (nativeAd.interactionType != 4) {
            return
        }
        nativeAd.setDownloadListener(AppDownloadListener())
    }

    /**
     * 加载广告
     */
    fun loadAd(position: String, nativeAd: TTNativeExpressAd, destroyOnDetach: Boolean = true) {
        if (loadStarted) return
        this.destroyOnDetach = destroyOnDetach
        this.position = position
        this.nativeAd = nativeAd
        loadStarted = true
        attachAdListeners(nativeAd)
        this.nativeAd?.render()
    }

    /**
     * When destroyOnDetach is true, detaching destroys the ad and clears loadStarted so loadAd can
     * run again. Otherwise the ad stays alive for reuse.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (destroyOnDetach) {
            loadStarted = false
            nativeAd?.destroy()
        }
    }

    override fun onDraw(canvas: Canvas) {
        // A zero radius skips clipping entirely.
        if (roundRadius != 0f) {
            canvas.clipPath(roundPath)
        }
        super.onDraw(canvas)
    }
}
