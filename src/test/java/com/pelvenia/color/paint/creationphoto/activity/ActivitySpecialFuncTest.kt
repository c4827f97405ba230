/*
 * Tests for the effect screen. start() opens ActivitySpecialFunc on a sky-coloured photo from
 * ActivityBaseTest.photo with a given editBean, then waits for the content image. Tests pick items
 * in rv_cutout and tap the action, retry and save controls. They judge each result by its centre
 * pixel (grey or not, red channel, summed brightness), because each processed result changes those
 * colours. Stopping StandInServer makes the next request fail.
 */
package com.pelvenia.color.paint.creationphoto.activity

import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.pelvenia.color.paint.creationphoto.activity.ActivityBaseTest.Companion.SKIN
import com.pelvenia.color.paint.creationphoto.activity.ActivityBaseTest.Companion.SKY
import com.pelvenia.color.paint.creationphoto.bean.BeanHomeItem
import com.pelvenia.color.paint.creationphoto.bean.MediaSource
import com.pelvenia.color.paint.creationphoto.host.AppHost
import com.pelvenia.color.paint.creationphoto.host.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class ActivitySpecialFuncTest {
    private val host = AppHost()
    /**
     * The item with autoApplyRelation "80", which the first test returns to as its 80 result.
     */
    private val old = BeanHomeItem(editType = 0, subEditType = 1, autoApplyRelation = "80")

    @Before
    fun server() = StandInServer.start()

    @Test
    fun agesThePhotoPerItemKeepsEachResultAndSaves() {
        start(old)
        // A grey centre means the aged result has arrived. Red below 150 makes it a dark grey.
        until { isGrey(centre()) }
        assertTrue(isGrey(centre()) && Color.red(centre()) < 150)
        // Kept so a later pick can check by identity that the stored result comes back.
        val eighty = content().bitmap

        // a later item: the blurred placeholder and the reward panel, then the result for age 50
        pick(1)
        host.waitFor(0.6)
        // For a later item, the mask and the reward container are shown and the content is hidden
        // until the action is tapped.
        assertEquals(listOf(true, false, true), listOf("iv_special_func_mask", "iv_special_func_content", "cl_special_func_container").map { shown(it) })
        host.tap("v_special_func_action")
        until { shown("iv_special_func_content") }
        // The age-50 result is coloured, not grey, with red between 150 and 228.
        assertTrue(!isGrey(centre()) && Color.red(centre()) in 150..228)

        // with the service gone, 60 fails; back to 80: its kept result, no request, no retry
        StandInServer.stop()
        pick(2)
        host.waitFor(0.6)
        host.tap("v_special_func_action")
        until { shown("v_process_error_retry") }
        pick(3)
        // Position 3 brings back the 80 result. The === check shows the kept bitmap is reused
        // without a new request, and the retry control is gone.
        assertTrue(content().bitmap === eighty && !shown("v_process_error_retry"))

        host.tap("iv_edit_save")
        until { runCatching { ((host.find("iv_share_thumbnail") as ImageView).drawable as BitmapDrawable).bitmap != null }.getOrDefault(false) }
        // The save writes exactly one file into the public Pictures directory.
        val saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles()!!.single()
        val picture = BitmapFactory.decodeFile(saved.path)
        assertTrue(isGrey(picture.getPixel(picture.width / 2, picture.height / 2)))
    }

    @Test
    fun sendsTheAgeOrTheTemplateByEditType() {
        // young: the age service lightens the photo
        start(BeanHomeItem(editType = 0, subEditType = 0, autoApplyRelation = "30"))
        // Brighter means the three channels sum to more than SKIN's sum plus 8.
        until { sum(centre()) > sum(SKIN) + 8 }
        assertTrue(sum(centre()) > sum(SKIN) + 8)

        // retro: the fusion service answers with the template picture, the photo in its middle
        start(BeanHomeItem(editType = 1, autoApplyRelation = "childf01"))
        // A width of 160 means the fused result has replaced the 60x80-style photo.
        until { content().bitmap.width == 160 }
        val template = BitmapFactory.decodeStream(host.app.assets.open("fusion/childf01.jpg"))
        val fused = content().bitmap
        assertEquals(listOf(160, 200), listOf(fused.width, fused.height))
        // The corner pixel (2,2) comes from the template: its channel sum must be within 24 of the
        // template's.
        assertEquals(sum(template.getPixel(2, 2)).toFloat(), sum(fused.getPixel(2, 2)).toFloat(), 24f)
    }

    @Test
    fun aFailedRequestShowsRetryWhichProcessesOnceTheServiceIsBack() {
        StandInServer.stop()
        start(old)
        until { shown("v_process_error_retry") }
        // On failure the progress bar is hidden and a non-empty toast is shown.
        assertFalse(shown("pb_process_image"))
        assertTrue(ShadowToast.getTextOfLatestToast().isNotEmpty())

        StandInServer.start()
        host.tap("v_process_error_retry")
        until { isGrey(centre()) }
        assertTrue(isGrey(centre()) && !shown("v_process_error_retry"))
        // the unmodified entry: the original is what a save takes
        pick(0)
        // Position 0 is the unmodified entry, and getEditBitmap returns the very bitmap on screen.
        assertTrue(content().bitmap === (host.top as ActivitySpecialFunc).getEditBitmap())
    }

    private fun start(editBean: BeanHomeItem) {
        ActivitySpecialFunc.start(host.app, MediaSource(photoUri = ActivityBaseTest.photo(host.app, "me", SKY), type = "photo"), editBean, "", false)
        host.settle()
        until { contentView().drawable != null }
    }

    private fun contentView() = host.top.findViewById<ImageView>(com.photoeditor.creationphoto.R.id.iv_special_func_content)

    private fun content() = contentView().drawable as BitmapDrawable

    private fun centre() = content().bitmap.let { it.getPixel(it.width / 2, it.height / 2) }

    private fun shown(idName: String) = runCatching { host.find(idName) }.isSuccess

    private fun pick(position: Int) {
        (host.find("rv_cutout") as RecyclerView).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        host.settle()
    }

    private fun until(done: () -> Boolean) {
        // Tries up to 100 times at 0.1 s each. It returns silently if done never holds, so callers
        // assert afterwards.
        for (i in 0 until 100) if (done()) return else host.waitFor(0.1)
    }

    /**
     * Adds up the red, green and blue channels of colour c.
     */
    private fun sum(c: Int) = Color.red(c) + Color.green(c) + Color.blue(c)

    /**
     * Only neighbouring channels are compared. For example (120,127,134) counts as grey, with
     * differences of 7 and 7, even though red and blue are 14 apart.
     */
    private fun isGrey(c: Int) = abs(Color.red(c) - Color.green(c)) < 8 && abs(Color.green(c) - Color.blue(c)) < 8
}
