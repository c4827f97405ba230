/*
 * Checks the collage editor ImageEffectActivity: the layout chosen for the number of photos, the
 * layout tools and seek-bar scaling, filling an empty slot from the album, and saving. photo
 * writes solid 200x200 JPEGs, so a slot's content can be judged by its centre pixel through
 * isColor, and box gives a view's rectangle in window coordinates for comparing slot geometry.
 * open starts the editor through its own launch helper and then waits 0.8 s of real time. Tests
 * that reach the album or the gallery serve pictures through MediaStoreStandIn first.
 */
package com.pelvenia.color.paint.piczoo

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.pelvenia.color.paint.creationphoto.host.AppHost
import com.pelvenia.color.paint.creationphoto.host.MediaStoreStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** A phone-shaped screen: on Robolectric's default 320x470 dp the square collage does not fit above the tools. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class ImageEffectActivityTest {
    private val shown = ArrayList<String>()
    /**
     * Activity names in the order the host brings them to the front, used to see which screen is
     * current.
     */
    private val host = AppHost { shown.add(it) }
    private val app get() = RuntimeEnvironment.getApplication()

    private fun photo(name: String, color: Int, dir: File = app.filesDir) = File(dir, "$name.jpg").apply {
        // JPEG compression shifts the colours a little, which the tolerance in isColor absorbs.
        val bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
    }.path

    private fun open(vararg paths: String): ImageEffectActivity {
        ImageEffectActivity.launch(app, arrayOf(*paths))
        host.settle()
        // Lets the editor finish loading the photos before the test inspects it.
        host.waitFor(0.8)
        return host.top as ImageEffectActivity
    }

    /**
     * Window coordinates, so slots in the same window compare directly; right and bottom lie just
     * past the view.
     */
    private fun View.box() = IntArray(2).also { getLocationInWindow(it) }.let { Rect(it[0], it[1], it[0] + width, it[1] + height) }

    private fun isColor(pixel: Int, color: Int) =
        listOf(16, 8, 0).all { Math.abs((pixel shr it and 255) - (color shr it and 255)) < 40 }

    /** Lets go of the seek bar at its left (0) or right (1) end: the host only taps a view's centre. */
    private fun settleSeekBar(view: View, end: Int) {
        // Down and up come at the same moment at the chosen end, so the bar's progress lands at 0
        // or at its maximum.
        val x = if (end == 0) 0f else view.width.toFloat()
        val time = SystemClock.uptimeMillis()
        // Sent to the seek bar directly, not through the window root as AppHost does.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, view.height / 2f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, view.height / 2f, 0))
        host.settle()
    }

    @Test
    fun opensWithTheLayoutOfThePhotoCountAndEverySlotFilled() {
        val colors = listOf(Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW)
        // photo count to the tool position selected (style 2, 6 and 8)
        for ((count, position) in listOf(2 to 1, 3 to 5, 4 to 7)) {
            // The names p0, p1 and so on are reused, so each round overwrites the previous round's
            // files.
            val collage = open(*Array(count) { photo("p$it", colors[it]) })
            val panel = collage.effectPanel
            assertEquals(position, collage.selectedIndex)
            for (i in 0 until count) {
                assertTrue(panel.itemViews[i].isShown)
                // (100, 100) is the centre of each 200x200 photo.
                assertTrue(isColor(panel.bitmaps[i].getPixel(100, 100), colors[i]))
            }
            val slot = panel.itemViews.map { it.box() }
            when (count) {
                // stacked halves
                2 -> assertTrue(slot[0].left == slot[1].left && slot[0].bottom < slot[1].top && slot[0].height() == slot[1].height())
                // a top row over a bottom row of one third and two thirds
                3 -> assertTrue(slot[0].bottom < slot[1].top && slot[1].top == slot[2].top && slot[1].right < slot[2].left &&
                        slot[2].width() == 2 * slot[1].width() && slot[0].width() > slot[2].width())
                // two by two: 0 and 1 on the left, 2 and 3 on the right
                4 -> assertTrue(slot[0].left == slot[1].left && slot[2].left == slot[3].left && slot[0].right < slot[2].left &&
                        slot[0].top == slot[2].top && slot[0].bottom < slot[1].top && slot[1].top == slot[3].top)
            }
            // The bitmaps are kept before finishing; once the settle has destroyed the activity,
            // each of them must be recycled.
            val held = panel.bitmaps.take(count)
            collage.finish()
            host.settle()
            assertTrue(held.all { it.isRecycled })
        }
    }

    @Test
    fun aLayoutToolRearrangesTheSlotsAndTheSeekBarScalesTheSelectedLayout() {
        val collage = open(photo("red", Color.RED), photo("blue", Color.BLUE))
        val slots = collage.effectPanel.itemViews
        // The number picks among the shown tool_view views in window order, 1 being the first.
        host.tap("tool_view", 1) // style 0: one photo, no seek bar
        assertFalse(collage.seekBar.isShown)
        host.tap("tool_view", 3) // style 3: side by side, the seek bar at full size
        // Lets the new layout apply before the seek bar is read.
        host.waitFor(0.2)
        assertTrue(collage.seekBar.isShown)
        // 12 is the full-size step: it gives a scale of 1, while step 0 gives 7/13 below.
        assertEquals(12, collage.seekBar.progress)
        val (left, right) = slots.take(2).map { it.box() }
        assertTrue(left.right < right.left && left.top == right.top && left.width() == right.width())

        settleSeekBar(collage.seekBar, 0) // step 0 scales every slot of the layout
        // The toast window shows the step, and find searches every window root.
        assertEquals("0", (host.find("toast_text") as TextView).text)
        assertEquals(7f / 13, slots[0].scaleX, 0.001f)
        assertEquals(7f / 13, slots[1].scaleX, 0.001f)

        // Selecting the second slot shows its border and sets the seek bar back to 12.
        host.tap("image_view", 2) // a filled slot is selected: then a step scales that slot only
        assertEquals(View.VISIBLE, collage.effectPanel.borderViews[1].visibility)
        assertEquals(12, collage.seekBar.progress)
        settleSeekBar(collage.seekBar, 1)
        assertEquals(7f / 13, slots[0].scaleX, 0.001f)
        // Only the selected slot changes; the first keeps the 7/13 from before.
        assertEquals(1f, slots[1].scaleX, 0.001f)
    }

    @Test
    fun anEmptySlotTakesThePhotoPickedInTheAlbumAndAnEmptyPickRestoresTheSlot() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // The green photo goes in a camera subfolder and the parent folder is served, so the album
        // lists it under that subfolder.
        val photos = File(app.filesDir, "photos/camera").apply { mkdirs() }
        photo("green", Color.GREEN, photos)
        MediaStoreStandIn.serve(photos.parentFile!!)
        val collage = open(photo("red", Color.RED))
        val panel = collage.effectPanel
        host.tap("tool_view", 2) // style 2: the second slot is empty
        // a cancelled pick, then an empty one: the first slot stays the current one
        for (result in listOf(null, Intent().putExtra("imagePath", arrayOf("")))) {
            host.tap("image_view", 2)
            assertEquals("ActivityMediaSelect", shown.last())
            result?.let { host.top.setResult(Activity.RESULT_OK, it) }
            host.top.finish()
            host.settle()
            assertEquals(0, panel.currentIndex)
        }
        // Neither pick filled the second slot.
        assertNull(panel.bitmaps[1])

        host.tap("image_view", 2)
        // Gives the album time to load before its first thumbnail's cell is clicked.
        host.waitFor(1.0)
        (host.find("iv_media_thumb").parent as View).performClick()
        host.settle()
        // The album finished and the editor came back to the front.
        assertEquals("ImageEffectActivity", shown.last())
        assertEquals(1, panel.currentIndex)
        // The green album photo now fills the second slot, which has become the current one.
        assertTrue(isColor(panel.bitmaps[1].getPixel(100, 100), Color.GREEN))
    }

    @Test
    fun saveWritesTheCollageAndOpensTheSharePage() {
        // Pictures under filesDir become visible too, but only the scan call is needed here.
        MediaStoreStandIn.serve(app.filesDir) // answers the gallery's media scan
        val collage = open(photo("red", Color.RED), photo("blue", Color.BLUE))
        host.tap("iv_edit_save")
        // the save progress runs about 3 s, then the share page shows the written picture
        val thumbnail = { (collage.thumbnailView?.drawable as? BitmapDrawable)?.bitmap }
        // Polls at most 40 times 0.25 s, about 10 s, until the share page has a bitmap.
        repeat(40) { if (thumbnail() == null) host.waitFor(0.25) }
        assertTrue(host.find("iv_share_thumbnail").isShown)
        assertNotNull(thumbnail())
        // single requires the public Pictures folder to hold exactly one file, the one just saved.
        val file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles()!!.single()
        val saved = BitmapFactory.decodeFile(file.path)
        // the stacked layout: red over blue
        assertTrue(isColor(saved.getPixel(saved.width / 4, saved.height / 4), Color.RED))
        assertTrue(isColor(saved.getPixel(saved.width / 4, saved.height * 3 / 4), Color.BLUE))
    }
}
