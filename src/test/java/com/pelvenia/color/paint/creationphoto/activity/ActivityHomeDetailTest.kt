/*
 * Robolectric tests for the template detail screen of category 101. Setup fetches categories and
 * items through ContentApi and stores them with ContentRepository, starts ad loading, then
 * launches ActivityHomeDetail with an editBean and waits for the pager to get pages. The tests
 * then act through AppHost taps and waits on the pager, the compare control and the action button.
 * They check the activity names AppHost reports into `shown`, files written under filesDir and
 * cacheDir, and toasts. StandInServer must be running for the fetches and downloads to succeed,
 * and stopping it makes them fail.
 */
package com.pelvenia.color.paint.creationphoto.activity

import ad.loader.AdManager
import ad.loader.PangleAdLoader
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.content.repository.ContentRepository
import com.google.android.material.tabs.TabLayout
import com.pelvenia.color.paint.creationphoto.bean.BeanHomeItem
import com.pelvenia.color.paint.creationphoto.host.AppHost
import com.pelvenia.color.paint.creationphoto.host.StandInServer
import com.photoeditor.creationphoto.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.io.File
import app.net.api.ContentApi

@RunWith(RobolectricTestRunner::class)
class ActivityHomeDetailTest {
    /**
     * The AppHost callback appends the simple name of each activity it brings up, in order, so
     * tests compare the whole list.
     */
    private val shown = ArrayList<String>()
    private val host = AppHost { shown.add(it) }
    /**
     * These are getters, so they query host.top on every read and follow whichever activity is on
     * top at that moment.
     */
    private val pager get() = host.top.findViewById<ViewPager2>(R.id.vp_item_detail)
    private val title get() = host.top.findViewById<TextView>(R.id.tv_detail_title).text.toString()

    /** The content the home screen syncs, and the ads the splash loads, then the detail of category 101 as the home list opens it. */
    @Before
    fun open() {
        StandInServer.start()
        // runBlocking makes both inserts finish before the launch, so the detail screen finds
        // category 101's items already stored.
        runBlocking {
            ContentRepository.insertCategories(ContentApi.fetchCategories()!!)
            ContentRepository.insertItems(ContentApi.fetchBusinessPackages())
        }
        PangleAdLoader.init(host.app)
        // Ad loading starts before the activity exists, and settle() gives it a chance to run.
        AdManager.loadDetailAd(host.app)
        host.settle()
        host.launch(Intent(host.app, ActivityHomeDetail::class.java).putExtra("editBean", BeanHomeItem(
            editType = 2, parentCategoryId = "101", parentPackageId = "201", parentCategoryName = "复古写真")))
        // Polls at most 50 times at 0.1 s, so up to 5 s, while the adapter is empty, and stops as
        // soon as items arrive. It never fails by itself: an empty pager shows up later as failed
        // assertions. The extra 0.2 s lets the pages lay out.
        repeat(50) { if (pager.adapter!!.itemCount == 0) host.waitFor(0.1) }
        host.waitFor(0.2)
    }

    private fun originalShown(): Boolean {
        // ViewPager2 holds its pages in an inner RecyclerView at child 0, and the holder for
        // currentItem is the visible page. The !! throws if that page is not laid out yet.
        val page = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)!!.itemView
        return page.findViewById<View>(R.id.iv_detail_original_thumb).visibility == View.VISIBLE
    }

    @Test
    fun pagesCompareAndActionDownloadsThenOpensAlbum() {
        // Category 101's four templates, an ad page after the third.
        assertEquals(listOf(1, 1, 1, 0, 1), (0 until pager.adapter!!.itemCount).map { pager.adapter!!.getItemViewType(it) })
        // There is one indicator tab per page, the ad page included, so 4 templates plus 1 ad give
        // 5.
        assertEquals(5, host.top.findViewById<TabLayout>(R.id.tl_indicator).tabCount)
        assertEquals("民国旧照", title)
        // Each tap toggles the original on or off, so a second tap restores the effect.
        host.tap("v_effect_compare")
        host.waitFor(0.5)
        assertTrue(originalShown())
        host.tap("v_effect_compare")
        host.waitFor(0.5)
        assertFalse(originalShown())

        host.tap("v_detail_action")
        // Waits up to 5 s for a second activity to be reported.
        repeat(50) { if (shown.size < 2) host.waitFor(0.1) }
        // The download is unpacked under filesDir/resource/301 before ActivityMediaSelect opens,
        // and that id travels on as selResourceId.
        assertTrue(File(host.app.filesDir, "resource/301/config.json").exists())
        assertEquals(listOf("ActivityHomeDetail", "ActivityMediaSelect"), shown)
        assertEquals("301", host.top.intent.getParcelableExtra<BeanHomeItem>("editBean")!!.selResourceId)
    }

    @Test
    fun longPressShowsOriginalOnlyWhileHeld() {
        val compare = host.find("v_effect_compare")
        val time = SystemClock.uptimeMillis()
        // Only ACTION_DOWN is sent. The 1 s of waiting lets the long press fire while the finger
        // is still down.
        compare.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        host.waitFor(1.0)
        assertTrue(originalShown())
        // While the press is held, paging is disabled so the touch cannot turn into a swipe.
        assertFalse(pager.isUserInputEnabled)
        compare.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10f, 10f, 0))
        host.waitFor(0.5)
        // Released: the effect is back and the press did not also toggle it as a tap.
        assertFalse(originalShown())
        assertTrue(pager.isUserInputEnabled)
    }

    @Test
    fun adPageShowsPlaceholderKeepsTitleAndTakesNoAction() {
        // Position 3 is the ad page according to the view types above. Passing false jumps there
        // without smooth scrolling.
        pager.setCurrentItem(3, false)
        host.waitFor(0.5)
        assertTrue("AD" in host.texts())
        // The title stays that of the template page shown before.
        assertEquals("民国旧照", title)
        host.tap("v_detail_action")
        host.waitFor(0.5)
        assertEquals(listOf("ActivityHomeDetail"), shown)
        assertNull(ShadowToast.getLatestToast())
        // another detail, tapped before its pages arrive: no page, nothing done
        host.launch(host.top.intent)
        host.tap("v_effect_compare")
        host.tap("v_detail_action")
        assertEquals(listOf("ActivityHomeDetail", "ActivityHomeDetail"), shown)
    }

    @Test
    fun failedDownloadStaysWithNetworkError() {
        // With the server stopped, the download request fails.
        StandInServer.stop()
        host.tap("v_detail_action")
        host.waitFor(1.0)
        assertEquals(host.app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("ActivityHomeDetail"), shown)
        assertFalse(host.top.isFinishing)
        // a download that can't be written to the cache is no download either
        StandInServer.start()
        // A directory at cacheDir/301 takes the path the download writes to, so the write fails
        // even though the server answers.
        File(host.app.cacheDir, "301").mkdirs()
        // Resetting the toasts makes the next assertion see only the toast from the second tap.
        ShadowToast.reset()
        host.tap("v_detail_action")
        host.waitFor(1.0)
        assertEquals(host.app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("ActivityHomeDetail"), shown)
    }
}
