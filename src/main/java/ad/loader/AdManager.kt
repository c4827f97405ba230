/*
 * Wraps an ad mediation controller and a native-ad loader behind one object, so screens call it to
 * start ads, show banners, interstitials and reward videos, and fetch or preload native express
 * ads. Showing an interstitial or reward video stores the ad kind, placement and callback in
 * shared fields, and one listener reads them to send analytics and pass on open, close and
 * completion events. Initialisation is skipped while one is pending or after one has succeeded,
 * and the mediation and reward-state callbacks update the flags and relay to optional listeners.
 * The banner, splash, availability and native-ad getter calls first record a tracking event.
 */
package ad.loader

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import app.analytics.Analytics
import app.image.loader.AdjustTracker
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.pelvenia.color.paint.creationphoto.ZApp
import com.tapque.ads.AdController

object AdManager {
    fun loadShareAd(context: Context) {
        PangleAdLoader.loadShareAd(context)
    }

    interface InitListener {
        fun onInitSucceed()

        fun onInitFailed()
    }

    /**
     * initialized becomes true only on mediation success, while initializing blocks a second start
     * until either callback resets it, so a failed init can be tried again.
     */
    private var initialized = false
    private var initializing = false
    private var initListener: InitListener? = null
    private var rewardListener: RewardLoadListener? = null
        private var adCallback: AdCallback? = null
    /**
     * Set to "inter" or "reward" by the show calls; the listener's branches key on it, and an
     * empty value makes every branch do nothing.
     */
    private var adType: String = ""
    private var position: String = ""

    /**
     * One instance serves every interstitial and reward show, so it acts on whatever adType,
     * position and adCallback the latest show call stored; a second show started before the first
     * ends takes over the first ad's events.
     */
    private var videoAdListener: AdController.VideoAdListener = object : AdController.VideoAdListener {
        override fun onOpen() {
            when (adType) {
                "reward" -> {
                    // position is the placement string given to the show call, sent as the source
                    // property.
                    Analytics.track("reward_show", ZApp.getInstance(), "source", position)
                    adCallback?.onRewardOpened()
                }
                "inter" -> {
                    Analytics.track("inter_im", ZApp.getInstance(), "source", position)
              adCallback?.onInterstitialOpened()
                }
            }
        }

        // adType is not cleared for interstitials, so it stays "inter" until the next show call.
        override fun onClose() {
            when (adType) {
                "reward" -> {
                    // Closing a reward ad before omComplete reports false.
                    adCallback?.onRewardResult(false)
                }
                "inter" -> {
                    adCallback?.onInterstitialClosed()
                }
            }
        }

        // Trace for a watched reward: onOpen sends reward_show and onRewardOpened, this sends
        // onRewardResult(true) and clears adType, then onClose matches no branch; an early close
        // gives onRewardResult(false) instead.
        override fun omComplete() {
            when (adType) {
                "reward" -> {
                    // One result per ad: the close that follows reports nothing.
                    adType = ""
                    adCallback?.onRewardResult(true)
                }
            }
        }

    }


    /**
     * Drops any stored show callback on every call, even when init is done or pending, then starts
     * init only when neither flag is set.
     */
    fun initAds(context: AppCompatActivity) {
        clearAdCallback()
        if (initialized) {
            return
        }
        if (initializing) {
            return
        }

        initializing = true

        AdController.instance().init(context, false, false, MediationCallback())
        // Registered with each init attempt, so it is registered again after a failed one.
        AdController.instance().setRewardVideoStateStateListener(RewardStateCallback())
    }

    fun clearAdCallback(){
        adCallback = null
    }

    fun hideBanner() {
        AdController.instance().hideBanner()
    }

    /**
     * context is not used; the answer comes from the loader alone.
     */
    fun hasDetailAds(context: Context): Boolean = PangleAdLoader.hasDetailAds()


    /**
     * Kind, placement and callback are stored before the show request so the shared listener's
     * events see them.
     */
    fun showInterstitial(context: Activity, position: String, callback: AdCallback?) {
        adType = "inter"
        this.adCallback = callback
        this.position= position
        AdController.instance().showInterstitial(context, videoAdListener)
    }

    /**
     * Unlike the interstitial, the callback here must be non-null.
     */
    fun showRewardVideo(context: Activity, position: String, callback: AdCallback) {
        adType = "reward"
        this.position= position
        this.adCallback = callback
        AdController.instance().showRewardVideo(context, videoAdListener)
    }

    fun showBanner(context: Activity, vg: ViewGroup) {
        // Records a tracking event on every banner request before the controller shows it in vg.
        AdjustTracker.trackEvent("31z3cd");
        AdController.instance().showBanner(context, vg)
    }

    /**
     * All four native-ad getters record the same tracking event, whether or not an ad is returned.
     */
    fun getMainAd(context: Context):TTNativeExpressAd? {
        AdjustTracker.trackEvent("ccjcwq");
        return PangleAdLoader.getMainAd(context)
    }

    fun getHomePopAd(context: Context):TTNativeExpressAd? {
        AdjustTracker.trackEvent("ccjcwq");
        return PangleAdLoader.getHomePopAd(context)
    }
    fun getDetailAd(context: Context):TTNativeExpressAd? {
        AdjustTracker.trackEvent("ccjcwq");
        return PangleAdLoader.getDetailAd(context)
    }
    fun getShareAd(context: Context):TTNativeExpressAd? {
        AdjustTracker.trackEvent("ccjcwq");
        return PangleAdLoader.getShareAd(context)
    }

    /**
     * count defaults to 3 and goes to the loader unchanged.
     */
    fun loadMainAd(context: Context, count: Int = 3) {
         PangleAdLoader.loadMainAd(context, count)

    }

    fun loadHomePopAd(context: Context) {
       PangleAdLoader.loadHomePopAd(context)

    }

    fun loadDetailAd(context: Context) {
        PangleAdLoader.loadDetailAd(context)

    }

    fun loadSplashAd(context: Context,invokeOnSuc: (splashView: View) -> Unit,
            onSplashEnd: () -> Unit,
            onAdShow: () -> Unit) {
        AdjustTracker.trackEvent("c4mddo");
        PangleAdLoader.loadSplashAd(context, invokeOnSuc, onSplashEnd, onAdShow)
    }
    fun requestPermission(context: Context) {
        PangleAdLoader.requestPermission(context)
    }

    /**
     * Both events are logged on every query, before the answer is known, so they count checks
     * rather than ads shown.
     */
    fun hasInterstitial(context: Activity): Boolean {
        AdjustTracker.trackEvent("y9p20q")
        Analytics.track("inter_should_show", context)
       return AdController.instance().hasInterstitial(context)
    }

    /**
     * Same pattern as hasInterstitial, with the reward events.
     */
    fun hasRewardVideo(context: Activity): Boolean {
        AdjustTracker.trackEvent("vzpaa0")
       Analytics.track("reward_should_show", context)
       return AdController.instance().hasRewardVideo(context)
    }

    interface RewardLoadListener {

        fun onLoaded()

        fun onFailed(msg: String?)

    }

    interface AdCallback {

        fun onInterstitialOpened()

        fun onInterstitialClosed()

        fun onRewardOpened()

        fun onRewardResult(rewarded: Boolean)

    }

    /**
     * Forwards reward-video load state from the controller to rewardListener, dropping it while
     * that is null.
     */
    class RewardStateCallback : AdController.RewardVideoStateStateListener {


        override fun onLoaded() {
            rewardListener?.onLoaded()
        }

        override fun onFailed(msg: String?) {
            rewardListener?.onFailed(msg)
        }
    }

    /**
     * Clears initializing on both outcomes; failure leaves initialized false, so a later initAds
     * call starts again.
     */
    class MediationCallback : AdController.MediationListener {

        override fun onInitSucceed() {
            initialized = true
            initializing = false
            initListener?.onInitSucceed()
        }

        override fun onFailed(e: String?) {
            initializing = false
            initListener?.onInitFailed()
        }

    }

}
