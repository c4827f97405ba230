/*
 * Pools native express ads for four placements and loads a full-screen splash ad through the ad
 * SDK. init decides whether pooled ads are used at all. Each load function fills its own queue
 * asynchronously, guarded by its own flag. Each get function takes from that queue and starts a
 * refill when the queue runs dry. The ad manager, together with the SDK init, is built lazily on
 * the first request from either path, and the splash path keeps nothing: its view, show and end
 * events go straight to the caller's callbacks.
 */
package ad.loader

import android.content.Context
import android.view.View
import app.image.loader.AdjustTracker
import app.image.loader.ChannelHelper
import app.image.loader.Logger.log
import app.media.DisplayUtil
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.pelvenia.color.paint.creationphoto.ZApp
import java.util.LinkedList

/**
 * Ads are pooled per placement. Each getter takes ads from its own queue and triggers a reload
 * when that queue drains. The load flags and queues have no locking, so every caller is assumed to
 * be on one thread.
 */
object PangleAdLoader {
    /**
     * Set only by init. While it is false, the pooled load and get functions return at once, so
     * the pools stay empty; loadSplashAd and requestPermission never read it.
     */
    private var initialized = false

    /**
     * Each flag blocks a second request for its placement while one is in flight. Both the error
     * and success callbacks clear it.
     */
    private var mainLoading = false
    /**
     * The other placements' flags follow the same rule as mainLoading, one flag per pool, so loads
     * for different placements can be in flight at the same time.
     */
    private var detailLoading = false
    private var shareLoading = false
    private var homePopLoading = false

    /**
     * Width is derived from height through lazy, so declaration order does not matter. 430 * 0.56
     * = 240.8. Had these been plain vals, reading detailAdHeight before it was initialised would
     * give 0f.
     */
    private val detailAdWidth: Float by lazy(LazyThreadSafetyMode.NONE) {
        // NONE skips the lock that a lazy would otherwise take, which fits the one-thread use
        // described above.
        detailAdHeight.times(0.56f)
    }

    private val detailAdHeight: Float by lazy(LazyThreadSafetyMode.NONE) {
        430f
    }

    /**
     * Needs ZApp.getInstance() to be available, so this is evaluated on the first main load, not
     * when the object is created.
     */
    private val imageWidth: Float by lazy(LazyThreadSafetyMode.NONE) {
        // For example, a 1080 px wide screen at density 3 gives 1080 - 36 = 1044. The screen width
        // comes from ZApp's resources, while dpToPx uses the system display metrics.
        DisplayUtil.getScreenWidth(ZApp.getInstance()) - DisplayUtil.dpToPx(12f)
    }

    /**
     * For example, an imageWidth of 1044 gives a height of 1044 / 1.52 ≈ 686.8. Both values are
     * truncated to Int when passed to the slot.
     */
    private val imageHeight: Float by lazy(LazyThreadSafetyMode.NONE) {
        imageWidth / 1.52f
    }

    /**
     * 259 * 0.56 = 145.04.
     */
    private val shareAdWidth: Float by lazy(LazyThreadSafetyMode.NONE) {
        shareAdHeight.times(0.56f)
    }

    private val shareAdHeight: Float by lazy(LazyThreadSafetyMode.NONE) {
        259f
    }


    /**
     * Unlike the fields above, these two use the default synchronised lazy; the values come out
     * the same either way. Here the height is derived from the width.
     */
    private val homePopWidth: Float by lazy {
        240f
    }
    /**
     * The inverse of the 0.56 ratio used for the other placements: 240 / 0.56 ≈ 428.57.
     */
    private val homePopHeight: Float by lazy {
        homePopWidth.div(0.56f)
    }

    private val adConfig by lazy {
        // Read only by adManager, so this builder runs once, just before TTAdSdk.init receives the
        // config.
        TTAdConfig.Builder().appId("YOUR_PANGLE_APP_ID")//媒体id
            .useTextureView(true) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
            .allowShowNotify(true) //是否允许sdk展示通知栏提示
            .debug(false)
            .useTextureView(true)//使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
            .directDownloadNetworkType(2, 3, 5, 4, 1)
            .supportMultiProcess(true) //是否支持多进程，true支持
            .needClearTaskReset()
            .build()
    }

    /**
     * The SDK must be initialised before getAdManager is called. Being lazy, this init runs on
     * first use, which is any load call or requestPermission.
     */
    private val adManager: TTAdManager by lazy {
        // Init and getAdManager run once, in this order, when adManager is first read; every later
        // read returns the same manager.
        TTAdSdk.init(ZApp.getInstance(), adConfig)
        TTAdSdk.getAdManager()
    }

    /**
     * Each pool is a FIFO queue: load callbacks append the fetched ads at the end, and getters
     * poll from the front.
     */
    private val mainAds = LinkedList<TTNativeExpressAd>()

    private val detailAds = LinkedList<TTNativeExpressAd>()

    private val shareAds = LinkedList<TTNativeExpressAd>()

    private val homePopAds = LinkedList<TTNativeExpressAd>()

    /**
     * Until this runs, or when it yields false, every load* except loadSplashAd returns at once
     * and every get* returns null.
     */
    fun init(context: Context) {
        // Calling init again re-evaluates the channel. If it turns false, ads already pooled stay
        // in their queues but are no longer handed out.
        initialized = ChannelHelper.shouldShowAd(context)
    }


    /**
     * count is the number requested from the SDK. The refills that getMainAd starts always use the
     * default of 3.
     */
    fun loadMainAd(context: Context, count: Int = 3) {
        if (!initialized) {
            return
        }
        if (mainLoading) {
            return
        }
        // A load is only started when the pool is empty. A partly filled pool is not topped up.
        if (mainAds.size > 0) {
            return
        }
        // Set before the request is sent, so a getter called before the callback arrives cannot
        // start a second load.
        mainLoading = true
        // The main slot is sized with setImageAcceptedSize from the screen-derived image size,
        // while the other pools pass a fixed express view size.
        val adSlot = AdSlot.Builder()
            .setCodeId("946052875")
            .setAdCount(count)
            .setImageAcceptedSize(imageWidth.toInt(), imageHeight.toInt())
            .setSupportDeepLink(true)
            .build()

        // A new native loader is made for each request. If this is the first read of adManager,
        // the SDK is initialised here.
        val ttAdNative = adManager.createAdNative(ZApp.getInstance())
        ttAdNative.loadNativeExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
            // On error nothing is added, so the pool stays empty and the next getMainAd returns
            // null and starts another load.
            override fun onError(code: Int, message: String?) {
                log(msg = "load native album error")
                mainLoading = false
            }

            override fun onNativeExpressAdLoad(list: MutableList<TTNativeExpressAd>?) {
                log(msg = "load native album suc")
                mainLoading = false
                // A null list clears the loading flag but adds nothing, so the next getter call
                // retries.
                list?.let {
                    mainAds.addAll(it)
                }
            }
        })
    }

    fun loadHomePopAd(context: Context) {
        if (!initialized) {
            return
        }
        if (homePopLoading) {
            return
        }
        if (homePopAds.size > 0) {
            return
        }
        log(msg = "loadNativeAdForHomePop start")
        homePopLoading = true
        // Asks for 3 ads of 240 x about 428.57, the homePop sizes.
        val adSlot = AdSlot.Builder()
            .setCodeId("946052701")
            .setAdCount(3)
            .setExpressViewAcceptedSize(homePopWidth, homePopHeight)
            .build()

        val ttAdNative = adManager.createAdNative(ZApp.getInstance())
        ttAdNative.loadNativeExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
            override fun onError(code: Int, message: String?) {
                log(msg = "loadNativeAdForHomePop native error==${code}==${message}")
                homePopLoading = false
            }

            override fun onNativeExpressAdLoad(list: MutableList<TTNativeExpressAd>?) {
                // The flag is cleared before the null check, so a null list still lets the next
                // getter retry.
                homePopLoading = false
                if (list != null) {
                    log(msg = "loadNativeAdForHomePop suc")
                    homePopAds.addAll(list)
                }
            }
        })
    }

    fun loadDetailAd(context: Context) {
        if (!initialized) {
            return
        }
        if (detailLoading) {
            return
        }
        if (detailAds.size > 0) {
            return
        }
        log(msg = "loadNativeAdFor detail start")
        detailLoading = true
        // Asks for 3 ads of about 240.8 x 430, the detail sizes.
        val adSlot = AdSlot.Builder()
            .setCodeId("946052842")
            .setAdCount(3)
            .setExpressViewAcceptedSize(detailAdWidth, detailAdHeight)
            .build()

        val ttAdNative = adManager.createAdNative(ZApp.getInstance())
        ttAdNative.loadNativeExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
            override fun onError(code: Int, message: String?) {
                log(msg = "loadNativeAdFor detail error")
                detailLoading = false
            }

            override fun onNativeExpressAdLoad(list: MutableList<TTNativeExpressAd>?) {
                detailLoading = false
                if (list != null) {
                    log(msg = "loadNativeAdFor detail suc")
                    detailAds.addAll(list)
                }
            }

        })
    }

    /**
     * As with loadMainAd, the refills that getShareAd starts use the default count of 3.
     */
    fun loadShareAd(context: Context, count: Int = 3) {
        if (!initialized) {
            return
        }
        if (shareLoading) {
            return
        }
        if (shareAds.size > 0) {
            return
        }
        shareLoading = true
        // Share ads are sized about 145.04 x 259.
        val adSlot = AdSlot.Builder()
            .setCodeId("946052893")
            .setAdCount(count)
            .setExpressViewAcceptedSize(shareAdWidth, shareAdHeight)
            .build()

        val ttAdNative = adManager.createAdNative(ZApp.getInstance())
        ttAdNative.loadNativeExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
            override fun onError(code: Int, message: String?) {
                log(msg = "load native share error")
                shareLoading = false
            }

            override fun onNativeExpressAdLoad(list: MutableList<TTNativeExpressAd>?) {
                log(msg = "load native share suc")
                shareLoading = false
                list?.let {
                    shareAds.addAll(it)
                }
            }
        })
    }

    /**
     * onSplashEnd is called when the splash is over: on a load error or timeout, and also on skip
     * and time-over, after invokeOnSuc has already delivered the view.
     */
    fun loadSplashAd(
        context: Context,
        invokeOnSuc: (View) -> Unit,
        onSplashEnd: () -> Unit,
        onAdShow: () -> Unit
    ) {
        // Each call makes a fresh request and keeps no pool. The slot asks for the full screen
        // size of the given context, in pixels.
        val adSlot = AdSlot.Builder()
            .setCodeId("887466686")
            .setExpressViewAcceptedSize(
                DisplayUtil.getScreenWidth(context),
                DisplayUtil.getScreenHeight(context)
            )
            .build()

        val ttAdNative = adManager.createAdNative(ZApp.getInstance())
        // The trailing 3000 is the load timeout in milliseconds. Expiry goes to onTimeout, which
        // reports failure.
        ttAdNative.loadSplashAd(adSlot, object : TTAdNative.SplashAdListener {
            override fun onError(code: Int, message: String?) {
                onSplashEnd.invoke()
            }

            override fun onSplashAdLoad(ad: TTSplashAd?) {
                // A load that returns no ad ends the splash at once, the same as an error.
                if (ad == null) {
                    onSplashEnd.invoke()
                    return
                }
                ad.setSplashInteractionListener(object : TTSplashAd.AdInteractionListener {
                    override fun onAdClicked(view: View?, type: Int) {
                    }

                    override fun onAdShow(view: View?, type: Int) {
                        // The tracker event is sent before the caller's onAdShow runs.
                        AdjustTracker.trackEvent("faw6io")
                        onAdShow.invoke()
                    }

                    override fun onAdSkip() {
                        onSplashEnd.invoke()
                    }

                    override fun onAdTimeOver() {
                        onSplashEnd.invoke()
                    }
                })
                // download-type interaction
                if (ad.interactionType == 4) {
                    ad.setDownloadListener(object : TTAppDownloadListener {
                        override fun onDownloadActive(
                            totalBytes: Long,
                            currBytes: Long,
                            fileName: String?,
                            appName: String?
                        ) {
                        }

                        override fun onDownloadPaused(
                            totalBytes: Long,
                            currBytes: Long,
                            fileName: String?,
                            appName: String?
                        ) {

                        }

                        override fun onDownloadFailed(
                            totalBytes: Long,
                            currBytes: Long,
                            fileName: String?,
                            appName: String?
                        ) {

                        }

                        override fun onDownloadFinished(
                            totalBytes: Long,
                            fileName: String?,
                            appName: String?
                        ) {

                        }

                        override fun onIdle() {

                        }

                        override fun onInstalled(fileName: String?, appName: String?) {

                        }

                    })
                }
                // The view is handed over only after both listeners are attached, so no show or
                // skip event is missed.
                invokeOnSuc.invoke(ad.splashView)
            }

            override fun onTimeout() {
                onSplashEnd.invoke()
            }

        }, 3000)
    }

    /**
     * Reads adManager, so it initialises the SDK if no load has done so yet, whether or not init
     * allowed ads.
     */
    fun requestPermission(context: Context) {
        adManager.requestPermissionIfNecessary(context)
    }

    /**
     * Only checks the pool. Unlike getDetailAd, it does not trigger a load.
     */
    fun hasDetailAds() = detailAds.isNotEmpty()

    /**
     * Ads come out oldest first. Each returned ad is removed from the pool, so it is handed out
     * only once.
     */
    fun getMainAd(context: Context): TTNativeExpressAd? {
        if (!initialized) {
            return null
        }
        // pollFirst only runs on a non-empty pool, so it never yields null here.
        return if (mainAds.size > 0) {
            val ad = mainAds.pollFirst()
            // The refill is started as soon as the last ad is taken, so a later call may find
            // fresh ads ready instead of getting null.
            if (mainAds.size == 0) {
                loadMainAd(context)
            }
            ad
        } else {
            // An empty pool returns null and starts a load, so the first call after startup
            // normally gets nothing.
            loadMainAd(context)
            null
        }
    }

    /**
     * Same flow as getMainAd: taking the last ad starts a refill, and an empty pool returns null
     * and starts a load.
     */
    fun getHomePopAd(context: Context): TTNativeExpressAd? {
        if (!initialized) {
            return null
        }
        return if (homePopAds.size > 0) {
            val ad = homePopAds.pollFirst()
            if (homePopAds.size == 0) {
                loadHomePopAd(context)
            }
            ad
        } else {
            loadHomePopAd(context)
            null
        }
    }

    /**
     * Same flow as getMainAd, applied to the detail pool.
     */
    fun getDetailAd(context: Context): TTNativeExpressAd? {
        if (!initialized) {
            return null
        }
        return if (detailAds.size > 0) {
            val ad = detailAds.pollFirst()
            if (detailAds.size == 0) {
                loadDetailAd(context)
            }
            ad
        } else {
            loadDetailAd(context)
            null
        }
    }

    /**
     * For example, with 2 ads pooled, the first call leaves 1 and calls loadShareAd, which returns
     * at once; the second call leaves 0 and starts the load.
     */
    fun getShareAd(context: Context): TTNativeExpressAd? {
        if (!initialized) {
            return null
        }
        return if (shareAds.size > 0) {
            val ad = shareAds.pollFirst()
            // The share pool refills once one or fewer ads remain. loadShareAd still returns early
            // while the pool is non-empty, so the refill only starts when the pool is actually
            // empty.
            if (shareAds.size <= 1) {
                loadShareAd(context)
            }
            ad
        } else {
            loadShareAd(context)
            null
        }
    }
}
