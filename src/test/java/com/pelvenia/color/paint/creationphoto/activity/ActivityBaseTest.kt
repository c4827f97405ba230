/*
 * Drives ActivityBase.startCutout from the media-select screen against StandInServer, using
 * generated 200x300 photos. Outcomes are read from the strings AppHost reports into shown, and
 * from ShadowToast. The tests expect three things. The photo is cropped to the mask bounds into
 * cutout_cache. A missing face or service gives a toast and no cutout. A cached crop is reused
 * when the service is gone.
 */
package com.pelvenia.color.paint.creationphoto.activity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import com.pelvenia.color.paint.creationphoto.bean.BeanHomeItem
import com.pelvenia.color.paint.creationphoto.bean.MediaSource
import com.pelvenia.color.paint.creationphoto.host.AppHost
import com.pelvenia.color.paint.creationphoto.host.StandInServer
import com.photoeditor.creationphoto.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.io.File
import kotlin.math.abs

/** The cutout's first half (ActivityBase.startCutout): face check, mask, cropToMask, the cache. */
@RunWith(RobolectricTestRunner::class)
class ActivityBaseTest {
    /**
     * Strings reported by the AppHost callback, in order. They are compared with activity names,
     * so last() is the screen most recently shown.
     */
    private val shown = ArrayList<String>()
    private val host = AppHost { shown.add(it) }
    private val editBean = BeanHomeItem(editType = 2, selResourceId = "-1")

    /**
     * Runs before each test. The second test stops and restarts the server part way through.
     */
    @Before
    fun server() = StandInServer.start()

    @Test
    fun cutsThePhotoToTheMaskBoundsAndOpensTheCutout() {
        val album = album()
        album.startCutout(MediaSource(photoUri = photo(host.app, "subject", SKY), type = "photo"), editBean, null, "album", false)
        // until gives up quietly, so when the wait times out it is the assertions below that fail.
        until { shown.last() == "ActivityCutout" }
        // the subject fills columns 50..149 and rows 60..239: the crop is just those, from (50, 60)
        val cut = File(album.cacheDir, "cutout_cache/subject.png")
        assertEquals("ActivityCutout", shown.last())
        // The cutout receives the path of the cached crop, not of the original photo.
        assertEquals(cut.path, host.top.intent.getParcelableExtra<MediaSource>("mediaSource")!!.photoUri)
        val bitmap = BitmapFactory.decodeFile(cut.path)
        // 150 - 50 = 100 columns and 240 - 60 = 180 rows.
        assertEquals(listOf(100, 180), listOf(bitmap.width, bitmap.height))
        // Skin at both (0,0) and (99,179) shows the crop starts exactly at (50,60) and ends at
        // (149,239).
        assertEquals(true, isSkin(bitmap.getPixel(0, 0)) && isSkin(bitmap.getPixel(99, 179)))

        // a photo with no background to tell from: an all-black mask keeps the whole photo
        album.startCutout(MediaSource(photoUri = photo(host.app, "plain", SKIN), type = "photo"), editBean, null, "album", false)
        until { shown.count { it == "ActivityCutout" } == 2 }
        val whole = BitmapFactory.decodeFile(File(album.cacheDir, "cutout_cache/plain.png").path)
        // The full 200x300 survives.
        assertEquals(listOf(200, 300), listOf(whole.width, whole.height))
    }

    @Test
    fun secondCutoutOfAPhotoAsksNoServiceAndFailuresStopWithTheToast() {
        val album = album()
        val cutouts = { shown.count { it == "ActivityCutout" } }
        val toast = album.getString(R.string.camera_face_not_detected_media_sel)
        // no face: the toast, no cutout
        album.startCutout(MediaSource(photoUri = photo(host.app, "noface", SKY, Color.rgb(40, 90, 200)), type = "photo"), editBean, null, "album", false)
        until { ShadowToast.getTextOfLatestToast() != null }
        // No cutout was started, and the toast is the face-not-detected text. The same text is
        // expected when the service fails.
        assertEquals(listOf(0, toast), listOf(cutouts(), ShadowToast.getTextOfLatestToast()))

        // no service: the toast, no cutout, nothing cached
        val subject = MediaSource(photoUri = photo(host.app, "subject", SKY), type = "photo")
        // Stopped before the call, so the mask request fails.
        StandInServer.stop()
        // Cleared so that the wait below sees only a new toast.
        ShadowToast.reset()
        album.startCutout(subject, editBean, null, "album", false)
        until { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(listOf(0, toast), listOf(cutouts(), ShadowToast.getTextOfLatestToast()))
        // A failed cut leaves no cache file, so the next attempt must ask the service again.
        assertFalse(File(album.cacheDir, "cutout_cache/subject.png").exists())

        StandInServer.start()
        album.startCutout(subject, editBean, null, "album", false)
        until { cutouts() == 1 }
        assertEquals(1, cutouts())
        // the same photo again with the service gone: the cached cut photo serves
        StandInServer.stop()
        // The service is gone again, yet the cutout still opens: the crop cached on the try before
        // is used without a request.
        album.startCutout(subject, editBean, null, "album", false)
        until { cutouts() == 2 }
        assertEquals(2, cutouts())
    }

    /**
     * Polls up to 100 times, 0.1 s apart (about 10 s), and returns without failing on timeout.
     */
    private fun until(done: () -> Boolean) {
        for (i in 0 until 100) if (done()) return else host.waitFor(0.1)
    }

    /**
     * Opens media select through its static starter and settles. The cast fails if anything else
     * ends up on top.
     */
    private fun album(): ActivityMediaSelect {
        ActivityMediaSelect.startMediaSelect(host.app, editBean, "home", false)
        host.settle()
        return host.top as ActivityMediaSelect
    }

    companion object {
        /** A 200x300 PNG: a plain [ground] with a [subject] rectangle over columns 50..149 and rows 60..239. */
        fun photo(context: Context, name: String, ground: Int, subject: Int = SKIN): String {
            val bitmap = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888)
            bitmap.eraseColor(ground)
            // The ends are exclusive, so the subject covers 100x180 pixels with its corner at
            // (50,60).
            for (y in 60 until 240) for (x in 50 until 150) bitmap.setPixel(x, y, subject)
            val file = File(context.filesDir, "$name.png")
            // PNG keeps colours exact, and the quality argument has no effect for PNG.
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            return file.path
        }

        val SKIN = Color.rgb(230, 180, 150)
        val SKY = Color.rgb(200, 220, 240)
        /**
         * A tolerance of under 20 per channel around SKIN, so slightly blended pixels from scaling
         * still count.
         */
        fun isSkin(c: Int) = abs(Color.red(c) - 230) < 20 && abs(Color.green(c) - 180) < 20 && abs(Color.blue(c) - 150) < 20
    }
}
