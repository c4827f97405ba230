/*
 * Exercises PangleAdLoader's ad pools, both through its private state and through the splash
 * screen. The first test expects no loading before init. After init it expects a pool of three
 * detail ads, handed out oldest first and refilled with new ads once the looper idles. The second
 * test expects the vivo and huawei channels to add no splash ad and to give no main ad when the
 * remote flag is not set.
 */
package ad.loader

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.pelvenia.color.paint.creationphoto.activity.ActivitySplash
import com.pelvenia.color.paint.creationphoto.host.AppHost
import com.photoeditor.creationphoto.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.LinkedList

@RunWith(RobolectricTestRunner::class)
class PangleAdLoaderTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Reads the private detailAds list by reflection on the PangleAdLoader object. A rename of
     * that field or a change of its type breaks this at run time, not at compile time.
     */
    @Suppress("UNCHECKED_CAST")
    private fun detailPool() = PangleAdLoader::class.java.getDeclaredField("detailAds").apply { isAccessible = true }.get(PangleAdLoader) as LinkedList<TTNativeExpressAd>

    @Test
    fun poolsLoadOnlyAfterInitAndHandOutTheOldestAdFirstThenRefill() {
        // Before init a request returns null, and after idling the pool is still empty: a
        // getDetailAd call alone starts no load.
        assertNull(PangleAdLoader.getDetailAd(app))
        idle()
        assertFalse(PangleAdLoader.hasDetailAds())

        PangleAdLoader.init(app) // the default channel has ads on
        assertNull(PangleAdLoader.getDetailAd(app))
        idle()
        // A copy, so that later removals from the live list leave the snapshot intact.
        val loaded = ArrayList(detailPool())
        assertEquals(3, loaded.size)
        // List(3) calls getDetailAd three times in order, so equality with the snapshot means the
        // oldest ad comes out first.
        assertEquals(loaded, List(3) { PangleAdLoader.getDetailAd(app) })
        idle()
        assertEquals(3, detailPool().size)
        // The refill brings the pool back to three, with none of the ads already handed out.
        assertTrue(detailPool().none { it in loaded })
    }

    @Test
    fun vivoAndHuaweiWithoutTheRemoteFlagRequestNoAd() {
        // Robolectric's own package info for the app is edited in place, so later reads of the
        // application info see CHANNEL_NAME. A Bundle is created when the app declares no
        // meta-data.
        val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo
        for (channel in listOf("vivo", "huawei")) {
            (info.metaData ?: Bundle().also { info.metaData = it }).putString("CHANNEL_NAME", channel)
            // No stand-in server: the remote ad config is not reached and sets no flag.
            val host = AppHost().launch(Intent(app, ActivitySplash::class.java))
            host.waitFor(1.0)
            // An empty holder means no splash ad view was added.
            assertEquals(0, host.top.findViewById<FrameLayout>(R.id.fl_splash_holder).childCount)
            assertNull(PangleAdLoader.getMainAd(app))
            idle()
            // Still null after idling, so no load started in the background either.
            assertNull(PangleAdLoader.getMainAd(app))
            host.top.finish()
            // Finishing and settling before the next channel keeps the two splash launches apart.
            host.settle()
        }
    }
}
