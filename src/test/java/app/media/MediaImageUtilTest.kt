/*
 * Checks MediaImageUtil's pixel operations, its face count and saveBitmap on small solid bitmaps.
 * In the first test, one red pixel at the top left of a 3x2 blue picture is the marker. Where it
 * lands shows the direction of a rotation or flip.
 */
package app.media

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import com.pelvenia.color.paint.creationphoto.host.MediaStoreStandIn
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MediaImageUtilTest {
    private fun picture(w: Int, h: Int, colour: Int) =
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(colour) }

    @Test
    fun base64RoundTripRotateAndFlipMovePixelsWhereTheyBelong() {
        val p = picture(3, 2, Color.BLUE).apply { setPixel(0, 0, Color.RED) }
        // sameAs compares size, config and every pixel, so a base64 round trip must be lossless.
        assertTrue(p.sameAs(MediaImageUtil.decodeBase64(MediaImageUtil.encodeBase64(p).toByteArray())))
        // A 90 degree rotation turns 3x2 into 2x3. It moves pixel (0,0) to (1,0), as a clockwise
        // turn does: x becomes height-1-y = 1 and y becomes x = 0.
        val turned = MediaImageUtil.rotate(p, 90)
        assertEquals(2 to 3, turned.width to turned.height)
        assertEquals(Color.RED, turned.getPixel(1, 0))
        assertEquals(Color.BLUE, turned.getPixel(0, 0))
        val flipped = MediaImageUtil.flipHorizontal(p)
        // A horizontal flip maps x to width-1-x, so (0,0) goes to (2,0).
        assertEquals(Color.RED, flipped.getPixel(2, 0))
        assertEquals(Color.BLUE, flipped.getPixel(0, 0))
        // A full turn returns the very same instance, not a copy.
        assertSame(p, MediaImageUtil.rotate(p, 360))
    }

    @Test
    fun countsAFaceInAFaceColouredPictureAndNoneInAPlainOne() = runBlocking {
        // Both pictures are uniform, so the count here depends on their colour alone.
        assertEquals(1, MediaImageUtil.detectFaceCount(picture(41, 30, Color.rgb(230, 180, 150))))
        assertEquals(0, MediaImageUtil.detectFaceCount(picture(41, 30, Color.rgb(40, 90, 200))))
    }

    @Test
    fun saveBitmapReturnsTheFileOrPublishesThroughTheMediaScan() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val folder = File(context.filesDir, "photos").canonicalFile
        val p = picture(8, 6, Color.GREEN)
        val kept = File(folder, "kept/a.png")
        // With false the bitmap is written straight to the path, and the missing kept folder is
        // created. The file uri comes back.
        assertEquals(Uri.fromFile(kept), MediaImageUtil.saveBitmap(p, context, kept.path, false))
        assertTrue(p.sameAs(BitmapFactory.decodeFile(kept.path)))
        // With true the save waits on a media scan, so MediaStoreStandIn must serve the folder
        // first. withTimeout keeps a scan that never answers from hanging the test.
        MediaStoreStandIn.serve(folder)
        val shown = File(folder, "b.png")
        assertEquals(Uri.fromFile(shown), withTimeout(5000) { MediaImageUtil.saveBitmap(p, context, shown.path, true) })
        assertTrue(shown.exists())
    }
}
