/*
 * Walks the whole cutout path. It agrees on ActivityMain, opens media select for template 305 and
 * runs startCutout on a generated photo. On the cutout screen it checks the selected page and the
 * background colour, then switches template from the list. It moves and scales the photo with
 * touches sent to the ViewSticker and saves. The result must be a single picture in the public
 * Pictures folder, with the chosen background and the skin-coloured photo at its centre.
 */
package com.pelvenia.color.paint.creationphoto.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.pelvenia.color.paint.creationphoto.activity.ActivityBaseTest.Companion.SKY
import com.pelvenia.color.paint.creationphoto.activity.ActivityBaseTest.Companion.isSkin
import com.pelvenia.color.paint.creationphoto.bean.BeanHomeItem
import com.pelvenia.color.paint.creationphoto.bean.MediaSource
import com.pelvenia.color.paint.creationphoto.host.AppHost
import com.pelvenia.color.paint.creationphoto.host.StandInServer
import com.pelvenia.color.paint.creationphoto.view.ViewSticker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import kotlin.math.abs
import kotlin.math.min

@RunWith(RobolectricTestRunner::class)
class ActivityCutoutTest {
    private val shown = ArrayList<String>()
    private val host = AppHost { shown.add(it) }

    @Test
    fun composesTheCutPhotoOnATemplateMovesScalesAndSaves() {
        StandInServer.start()
        host.launch(android.content.Intent(host.app, ActivityMain::class.java))
        host.tap("tv_agree")
        // find throws while the view is missing, and runCatching turns that into false for the
        // wait.
        until { runCatching { host.find("iv_recommend_cancel") }.isSuccess }
        // template 305 is the first of category 102, the second tab
        val editBean = BeanHomeItem(editType = 2, selResourceId = "305")
        ActivityMediaSelect.startMediaSelect(host.top, editBean, "home", false)
        host.settle()
        (host.top as ActivityBase).startCutout(MediaSource(photoUri = ActivityBaseTest.photo(host.app, "me", SKY), type = "photo"), editBean, null, "album", false)
        val sticker = { host.top.findViewById<ViewSticker>(com.photoeditor.creationphoto.R.id.v_sticker_container) }
        until { shown.last() == "ActivityCutout" && sticker().getSaveBitmap() != null }
        assertEquals(1, (host.find("vp_cutout") as ViewPager2).currentItem)
        // Pixel (2,2) is a corner, away from the photo, so it shows the template's background.
        assertEquals(Color.parseColor("#FFCDD2"), sticker().getSaveBitmap()!!.getPixel(2, 2))

        (host.find("rv_cutout") as RecyclerView).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        until { sticker().getSaveBitmap()!!.getPixel(2, 2) == Color.parseColor("#F8BBD0") }
        val box = skinBox(sticker().getSaveBitmap()!!)
        // The 100x180 crop is drawn larger than 200x400 in the saved bitmap.
        assertTrue(box.width() > 200 && box.height() > 400)

        // drag the photo 30 px right, then pull the scale icon at its lower right corner
        val view = sticker()
        // The saved bitmap is taken as 720x960, fitted into the view. s is the fit scale and ox,
        // oy are the centring offsets, so bitmap point (bx, by) sits at view (ox + bx*s, oy +
        // by*s). For example, a 360x960 view gives s = 0.5, ox = 0 and oy = 240.
        val s = min(view.width / 720f, view.height / 960f)
        val (ox, oy) = Pair((view.width - 720 * s) / 2, (view.height - 960 * s) / 2)
        drag(view, ox + box.centerX() * s, oy + box.centerY() * s, 30f, 0f)
        val moved = skinBox(view.getSaveBitmap()!!)
        // A 30 px move in the view is 30/s bitmap pixels. The width stays the same within 2.
        assertEquals(box.left + 30 / s, moved.left.toFloat(), 2f)
        assertEquals(box.width().toFloat(), moved.width().toFloat(), 2f)
        // The touch starts 10 and 6 view pixels past the photo's lower right corner, where the
        // scale icon is grabbed. Pulling it outwards by 20 in each direction must grow the photo.
        drag(view, ox + moved.right * s + 10, oy + moved.bottom * s + 6, 20f, 20f)
        val scaled = skinBox(view.getSaveBitmap()!!)
        assertTrue(scaled.width() > moved.width() + 20 && scaled.height() > moved.height() + 20)

        host.tap("iv_edit_save")
        // A bitmap in the share thumbnail marks the save as done. runCatching covers the time
        // before the share page exists.
        until { runCatching { ((host.find("iv_share_thumbnail") as ImageView).drawable as BitmapDrawable).bitmap != null }.getOrDefault(false) }
        // single() needs exactly one file, so Pictures must be empty when the test starts.
        val saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles()!!.single()
        val picture = BitmapFactory.decodeFile(saved.path)
        assertEquals(Color.parseColor("#F8BBD0"), picture.getPixel(2, 2))
        assertTrue(isSkin(picture.getPixel(picture.width / 2, picture.height / 2)))
    }

    private fun until(done: () -> Boolean) {
        // Polls up to 150 times, 0.1 s apart (about 15 s), and returns quietly on timeout.
        for (i in 0 until 150) if (done()) return else host.waitFor(0.1)
    }

    private fun drag(view: View, x: Float, y: Float, dx: Float, dy: Float) {
        val t = SystemClock.uptimeMillis()
        // Down at (x, y), then a move and an up at (x + dx, y + dy), all with the same event time.
        // One move step carries the whole drag.
        for ((action, at) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 1f, MotionEvent.ACTION_UP to 1f)) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x + dx * at, y + dy * at, 0))
        }
    }

    /** The bounds of the photo's skin-toned pixels in [bitmap]. */
    private fun skinBox(bitmap: Bitmap): Rect {
        // Pixels are row-major: index i is at x = i % width, y = i / width.
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        // The box starts inverted, so the first union sets it. With no skin pixel it stays at left
        // Int.MAX_VALUE and right -1.
        val box = Rect(Int.MAX_VALUE, Int.MAX_VALUE, -1, -1)
        pixels.forEachIndexed { i, c ->
            if (isSkin(c)) box.union(i % bitmap.width, i / bitmap.width)
        }
        return box
    }
}
