/*
 * Shows the splash screen, starts the ad loads and a remote config fetch, and then opens the main
 * activity after at least three seconds. If ads can't be shown, it waits a fixed three seconds.
 * Otherwise the splash ad's view is put into the holder. When the ad's finish callback runs, it
 * waits out whatever remains of three seconds counted from startTime. The config fetch runs off
 * the main thread and may only change the per-channel ad flags.
 */
package com.pelvenia.color.paint.creationphoto.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import ad.loader.AdManager
import ad.loader.PangleAdLoader
import app.net.api.ApiManager
import app.prefs.AdConfig
import app.image.loader.ChannelHelper
import app.image.loader.Logger
import com.photoeditor.creationphoto.R
import com.pelvenia.color.paint.creationphoto.bean.BeanAdConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 闪屏页
 * 超时时长固定 3 秒
 */
class ActivitySplash : ActivityBase(com.photoeditor.creationphoto.R.layout.activity_splash) {

    /**
     * Set just before the splash ad is requested; the finish callback measures elapsed time from
     * it.
     */
    private var startTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When this activity is not the root of its task, it closes without loading ads or
        // navigating.
        if (!isTaskRoot) {
            finish()
            return
        }

        PangleAdLoader.init(this)
        AdManager.loadMainAd(this)
        AdManager.loadDetailAd(this)
        AdManager.loadShareAd(this)
        AdManager.loadHomePopAd(this)
        // The fetch result arrives after the canShowAd check below has already run.
        loadRemoteConfig()

        if (!canShowAd) {
            handler.postDelayed({ navigateToMain() }, 3000)
        } else {
            startTime = System.currentTimeMillis()

            // 广告结束后，距离进入页面不足 3 秒时补足剩余时间再跳转
            AdManager.loadSplashAd(
                this,
                { view -> addAdView(view) },
                {
                    // Example: the callback at 1200 ms schedules navigation in 1800 ms, while at
                    // 3500 ms it navigates at once.
                    val elapsed = System.currentTimeMillis() - startTime
                    val timeout = 3000L
                    if (elapsed < timeout) {
                        handler.postDelayed({ navigateToMain() }, timeout - elapsed)
                    } else {
                        navigateToMain()
                    }
                },
                { }
            )
        }
    }

    override fun onResume() {
        setTransparentStatus(true)
        super.onResume()
    }

    private fun addAdView(adView: View) {
        // 把广告view放到开屏容器上
        val splashHolder = findViewById<FrameLayout>(R.id.fl_splash_holder)
        // Clearing first keeps a single ad view if this runs more than once.
        splashHolder.removeAllViews()
        splashHolder.addView(adView)
    }

    private fun navigateToMain() {
        startActivity(Intent(this, ActivityMain::class.java))
        // Finishing removes the splash, so Back does not return to it.
        finish()
    }

    private fun loadRemoteConfig() {
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    val response = ApiManager.getService().getAdConfig("http://cdn.example/creation_photo_config.json")

                    // A null body leaves every flag unchanged.
                    val body: BeanAdConfig? = response.body()
                    if (body != null) {
                        Logger.log(msg = "remoteConfig==$body")
                        val channel = ChannelHelper.getChannelName(this@ActivitySplash)
                        // Only the two listed channels update a flag, which becomes true for a
                        // value of 1 or more; any other channel changes nothing.
                        when (channel) {
                            "vivo" -> {
                                AdConfig.vvAdShow = 1 <= body.vivo
                            }
                            "huawei" -> {
                                AdConfig.hwAdShow = 1 <= body.huawei
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Any failure, network included, is only logged, and the flags keep their
                    // earlier values.
                    Logger.log(msg = "remoteConfig==${e.message}")
                }
            }
        }
    }
}
