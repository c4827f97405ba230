/*
 * Tests for the splash's timing. Each test launches ActivitySplash through AppHost and records the
 * looper clock. It then moves time on either by real-time waits, for network work, or by idling
 * the main looper to a target time. At each step it checks through `shown` when ActivityMain
 * appears, and whether the splash ad holder has children.
 */
package com.pelvenia.color.paint.creationphoto.activity

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.ViewGroup
import app.prefs.AdConfig
import com.pelvenia.color.paint.creationphoto.host.AppHost
import com.pelvenia.color.paint.creationphoto.host.StandInServer
import com.photoeditor.creationphoto.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ActivitySplashTest {
    private val shown = ArrayList<String>()
    private val host = AppHost { shown.add(it) }

    @Before
    fun server() = StandInServer.start()

    private fun launch() = host.launch(Intent(RuntimeEnvironment.getApplication(), ActivitySplash::class.java))

    /**
     * The splash ad counts as shown once its holder has a child.
     */
    private fun adShown() = host.top.findViewById<ViewGroup>(R.id.fl_splash_holder).childCount > 0

    /** The looper's clock, on which the app's delays run (work on the main thread makes it lag real time). */
    private val clock get() = SystemClock.uptimeMillis()

    private fun idleTo(time: Long) {
        // Idles by the gap to the target. For example, with the clock at 1200 and a target of
        // 4000, the looper runs 2800 ms of due work. settle() then handles what came up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(time - clock))
        host.settle()
    }

    @Test
    fun opensHomeAfterThreeSecondsWithoutSplashAdAndStoresTheRemoteFlag() {
        // A vivo build (the CHANNEL_NAME meta-data) shows ads only once the remote config has turned them on.
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData.putString("CHANNEL_NAME", "vivo")
        // The flag is cleared first, so only the fetched config can turn it on.
        AdConfig.vvAdShow = false
        val opening = clock
        launch() // moves the clock on a little
        val opened = clock
        // Polls in real time until the flag arrives, giving up at 2850 ms after opening. This
        // keeps the check at 2990 ms before the 3 s deadline.
        while (!AdConfig.vvAdShow && clock < opening + 2850) host.waitFor(0.1) // the config comes in real time
        assertTrue(AdConfig.vvAdShow) // the stand-in's config says vivo=1
        // 10 ms before 3 s have passed since opening, home must not be up yet.
        idleTo(opening + 2990)
        assertEquals(listOf("ActivitySplash"), shown)
        assertFalse(adShown())
        // 3 s are counted from the clock after launch() returns.
        idleTo(opened + 3000)
        assertEquals(listOf("ActivitySplash", "ActivityMain"), shown)
    }

    @Test
    fun showsSplashAdThenHomeWhenItEnds() {
        launch()
        val opened = clock
        // 2 s of real time let the splash ad load and show.
        host.waitFor(2.0)
        assertTrue(adShown())
        assertEquals(listOf("ActivitySplash"), shown)
        // Steps in 0.05 s waits until 3 s have passed since opening.
        while (clock < opened + 3000) host.waitFor(0.05) // the ad ends after 3 s: home at once
        assertEquals(listOf("ActivitySplash", "ActivityMain"), shown)
    }

    @Test
    fun waitsOutTheRestOfThreeSecondsAfterAShortSplashAd() {
        launch()
        val opened = clock
        host.waitFor(1.0)
        // The rest of the ad's time passes on the looper's clock alone: it ends 1 s or a little more after the splash opened.
        idleTo(opened + 3000)
        assertEquals(listOf("ActivitySplash"), shown)
        // At most 2 s remain; a full 3 s wait after the ad would still be running.
        idleTo(opened + 5000)
        assertEquals(listOf("ActivitySplash", "ActivityMain"), shown)
    }
}
