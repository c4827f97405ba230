/*
 * Tests for the home screen. Each test sets UserPrefs and AdConfig flags, launches ActivityMain
 * (or the splash) through AppHost, and polls until fetched content or the expected views appear.
 * They then check what was stored in AppDatabase, what the lists show, and which activity a click
 * starts. For clicks, the intent is read from Robolectric's record of started activities, taken
 * before AppHost would bring that activity up.
 */
package com.pelvenia.color.paint.creationphoto.activity

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.prefs.AdConfig
import app.prefs.UserPrefs
import com.pelvenia.color.paint.creationphoto.bean.BeanHomeItem
import com.pelvenia.color.paint.creationphoto.db.AppDatabase
import com.pelvenia.color.paint.creationphoto.host.AppHost
import com.pelvenia.color.paint.creationphoto.host.StandInServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActivityMainTest {
    private val shown = ArrayList<String>()
    private val host = AppHost { shown.add(it) }
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun agreed() {
        StandInServer.start()
        // Both flags are set before any launch. With showHomeNativePop false the native popup
        // stays off, except in the one test that turns it on.
        UserPrefs.agreeProtocol = true
        AdConfig.showHomeNativePop = false
    }

    /**
     * Collects every TextView's text under view, depth first in child order. Other leaf views
     * contribute nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    /** Lets the looper run until [done], for at most 10 s: the first fetch takes a few seconds in a cold JVM. */
    private fun waitUntil(done: () -> Boolean) = repeat(50) { if (!done()) host.waitFor(0.2) }

    /**
     * True exactly when host.find returns without throwing for that id.
     */
    private fun isShown(idName: String) = runCatching { host.find(idName) }.isSuccess

    @Test
    fun showsEntriesAndFetchedCategoriesThenTheFirstOpenRecommendation() {
        UserPrefs.firstOpen = true
        host.launch(Intent(app, ActivityMain::class.java))
        // Waits for both the recommendation and a fetched category name, because categories only
        // appear after the network fetch.
        waitUntil { isShown("v_recommend_action") && texts(host.top.window.decorView).contains("复古写真") }
        val stored = runBlocking { AppDatabase.getInstance().getResourceDao().getCategories() }
        // The categories are stored with their defaultText in the order the fetch returned them.
        assertEquals(listOf("复古写真", "节日贺卡", "梦幻场景"), stored.map { it.defaultText })
        assertEquals(4, (host.find("rv_home_top_list") as RecyclerView).adapter!!.itemCount)
        assertTrue(texts(host.top.window.decorView).containsAll(listOf("复古写真", "民国风老照片", "八十年代胶片照")))
        assertTrue(isShown("v_recommend_action"))
        // Showing the first-open recommendation clears firstOpen.
        assertFalse(UserPrefs.firstOpen)
    }

    @Test
    fun onTheGenderChannelTheRecommendationOpensTheGenderSwap() {
        // CHANNEL_NAME is written into the package's meta-data before the launch, so the app reads
        // "gender" when it starts.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData.putString("CHANNEL_NAME", "gender")
        UserPrefs.firstOpen = true
        host.launch(Intent(app, ActivityMain::class.java))
        waitUntil { isShown("v_recommend_action") && texts(host.top.window.decorView).contains("复古写真") }
        host.find("v_recommend_action").performClick()
        // nextStartedActivityForResult takes the recorded intent, which shows the recommendation
        // starts its screen for a result.
        val editBean = shadowOf(app).nextStartedActivityForResult.intent.getParcelableExtra<BeanHomeItem>("editBean")!!
        // as the home entry 性别转变 opens it
        assertEquals(1 to 3, editBean.editType to editBean.subEditType)
    }

    @Test
    fun entriesAndContentItemsOpenTheirScreens() {
        UserPrefs.firstOpen = false
        host.launch(Intent(app, ActivityMain::class.java))
        waitUntil { isShown("rv_home_normal_list") }
        // Each pair is (list id, child index). Each result reads "simple class name, editEntrance,
        // multiple extra". For example, top-list child 2 gives "ActivityMediaSelect collage true".
        val opened = listOf("rv_home_top_list" to 0, "rv_home_top_list" to 2, "rv_home_top_list" to 3, "rv_home_normal_list" to 0).map { (list, n) ->
            host.waitFor(1.0) // a tap within 1 s of the last is dropped
            (host.find(list) as RecyclerView).getChildAt(n).performClick()
            // Taken before the host would bring it up.
            val intent = shadowOf(app).nextStartedActivityForResult.intent
            "${intent.component!!.className.substringAfterLast('.')} ${intent.getParcelableExtra<BeanHomeItem>("editBean")!!.editEntrance} ${intent.getBooleanExtra("multiple", false)}"
        }
        assertEquals(listOf("ActivityCameraPreView old false", "ActivityMediaSelect cutout false",
            "ActivityMediaSelect collage true", "ActivityHomeDetail content false"), opened)
    }

    @Test
    fun showsTheNativePopupOnceAnEditorWasOpenedAndBackStaysHome() {
        UserPrefs.firstOpen = false
        AdConfig.showHomeNativePop = true // as an editor (ActivityEdit) sets it
        // Starting at the splash means `shown` records both the splash and home.
        host.launch(Intent(app, ActivitySplash::class.java)) // the splash fills the ad pools
        // Content loaded too: a database write still running when a test ends blocks those of the next.
        waitUntil { isShown("v_native_pop_container") && isShown("rv_home_normal_list") }
        assertEquals(listOf("ActivitySplash", "ActivityMain"), shown)
        // A filled popup container means an ad view was put into it.
        assertTrue((host.find("v_native_pop_container") as ViewGroup).childCount > 0)
        // The first back closes only the popup. The second back leaves home open and starts
        // nothing new.
        host.back()
        assertFalse(isShown("v_native_pop_container"))
        host.back()
        assertFalse(host.top.isFinishing)
        assertEquals(listOf("ActivitySplash", "ActivityMain"), shown)
    }
}
