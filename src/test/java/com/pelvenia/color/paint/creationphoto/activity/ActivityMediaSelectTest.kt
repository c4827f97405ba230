/*
 * Tests for the photo picker. setUp writes five small pictures into a temporary folder, one minute
 * apart in modification time, and hands the folder to MediaStoreStandIn.serve so the picker's scan
 * finds two albums. Each test opens ActivityMediaSelect with an optional editType and boolean
 * extras, waits for the grid, and picks cells by file path. It then checks the activity that
 * opens, its extras, the selection strip or the returned result. Waits run in real time, because
 * the scan's timers and face counting take a while.
 */
package com.pelvenia.color.paint.creationphoto.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.edit.adapter.MediaSourceAdapter
import com.google.android.material.tabs.TabLayout
import com.pelvenia.color.paint.creationphoto.bean.BeanHomeItem
import com.pelvenia.color.paint.creationphoto.bean.MediaSource
import com.pelvenia.color.paint.creationphoto.host.AppHost
import com.pelvenia.color.paint.creationphoto.host.MediaStoreStandIn
import com.pelvenia.color.paint.creationphoto.host.StandInServer
import com.pelvenia.color.paint.piczoo.ImageEffectActivity
import com.photoeditor.creationphoto.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ActivityMediaSelectTest {
    @get:Rule
    val temp = TemporaryFolder()
    private val shown = ArrayList<String>()
    private val host = AppHost { shown.add(it) }
    private val app = RuntimeEnvironment.getApplication()

    // Oldest to newest: a face in "Camera", a face in "Faces", a blue one in "Camera", two faces in "Faces".
    private lateinit var photos: List<String>

    @Before
    fun setUp() {
        StandInServer.start()
        val root = temp.newFolder("photos")
        photos = listOf("Camera/a.jpg", "Faces/b.png", "Camera/c.jpg", "Faces/d.jpg", "Faces/e.png").mapIndexed { i, name ->
            photo(File(root, name), if (i == 2) null else Color.rgb(230, 180, 150), 1_600_000_000_000L + i * 60_000L)
        }
        MediaStoreStandIn.serve(root)
    }

    /** A 60x80 picture, white with a [skin] rectangle in the middle (none when null), modified at [time]. */
    private fun photo(file: File, skin: Int?, time: Long): String {
        val bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888)
        // With skin null the picture is plain blue with no rectangle. Otherwise it is white with a
        // 40x50 rectangle from (10,15) to (50,65), whose centre is the picture's centre (30,40).
        Canvas(bitmap).apply { drawColor(if (skin == null) Color.BLUE else Color.WHITE); skin?.let { drawRect(10f, 15f, 50f, 65f, android.graphics.Paint().apply { color = it }) } }
        file.parentFile!!.mkdirs()
        // The file extension picks PNG or JPEG. The quality of 95 only matters for JPEG.
        file.outputStream().use { bitmap.compress(if (file.extension == "png") Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, 95, it) }
        // The modification time is set after the write, since writing the file would replace it.
        file.setLastModified(time)
        return file.absolutePath
    }

    private fun open(editType: Int?, vararg extras: Pair<String, Boolean>): Activity {
        val intent = Intent(app, ActivityMediaSelect::class.java).putExtra("from", "main")
        editType?.let { intent.putExtra("editBean", BeanHomeItem(editType = it)) }
        extras.forEach { intent.putExtra(it.first, it.second) }
        // The read permission is granted before the launch, so no request is shown, unlike in the
        // first test.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        host.launch(intent)
        waitUntil { grid.childCount > 0 }
        return host.top
    }

    /** Runs the app in real time until [done] holds (the scan's timers and its face count take a while). */
    private fun waitUntil(done: () -> Boolean) = repeat(150) { if (runCatching(done).getOrDefault(false)) return; host.waitFor(0.2) }

    private val grid get() = host.find("rl_media") as RecyclerView
    /**
     * The camera tile is listed as "camera" and every other cell by its photoUri.
     */
    private fun gridPaths() = (grid.adapter as MediaSourceAdapter).data.map { if (it.type == "camera") "camera" else it.photoUri }

    /** Taps the shown page's cell that holds [path]. */
    private fun pick(path: String) {
        // Position is looked up in the current adapter data. If that cell is not laid out,
        // findViewHolderForAdapterPosition gives null and the !! throws.
        val position = (grid.adapter as MediaSourceAdapter).data.indexOfFirst { it.photoUri == path }
        grid.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        host.settle()
    }

    @Test
    fun asksToReadThenShowsAlbumsAsTabsNewestFirst() {
        val intent = Intent(app, ActivityMediaSelect::class.java).putExtra("editBean", BeanHomeItem(editType = 2))
        host.launch(intent)
        // Launched without the permission, the screen requests exactly one permission:
        // READ_EXTERNAL_STORAGE.
        assertEquals(android.Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(host.top).lastRequestedPermission.requestedPermissions.single())
        host.answerPermissions(true)
        waitUntil { grid.childCount > 0 }
        val tabs = host.find("vp_media_tabs") as TabLayout
        val titles = (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.media_tab_tv).text.toString() }
        // The first tab is the all album. Album tabs follow in no fixed order, so they are
        // compared as a set.
        assertEquals(app.getString(R.string.all), titles[0])
        assertEquals(setOf("Camera", "Faces"), titles.drop(1).toSet())
        // The all album shows the camera tile, then the photos newest first: e, d, c, b, a.
        assertEquals(listOf("camera") + photos.reversed(), gridPaths())
        tabs.getTabAt(titles.indexOf("Faces"))!!.select()
        waitUntil { gridPaths().size == 3 }
        // The Faces album holds e, d and b, newest first, with no camera tile.
        assertEquals(listOf(photos[4], photos[3], photos[1]), gridPaths())
        // the all album's camera tile opens the camera
        tabs.getTabAt(0)!!.select()
        // Waits until the all album's data, which starts with the camera tile, is back in the
        // grid.
        waitUntil { gridPaths().first() == "camera" }
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        host.settle()
        assertEquals("ActivityCameraPreView", shown.last())
    }

    @Test
    fun cutoutPickScansThenOpensCutout() {
        open(2)
        pick(photos[4])
        // A second window means the scan popup is up.
        waitUntil { host.windows().size > 1 }
        assertTrue("scan popup", host.windows().size > 1)
        waitUntil { shown.size > 1 }
        assertEquals(listOf("ActivityMediaSelect", "ActivityCutout"), shown)
        val cut = host.top.intent.getParcelableExtra<MediaSource>("mediaSource")!!
        // The cutout screen receives a copy in cacheDir/cutout_cache that keeps the picked file's
        // name.
        assertEquals(File(app.cacheDir, "cutout_cache/e.png").path, cut.photoUri)
        assertTrue(File(cut.photoUri).exists())
    }

    /** The scan popup's picture at the middle of its circle, as drawn now. */
    private fun scanCentre(): Int {
        // The view is drawn into a fresh bitmap. Both coordinates are width/2, so y is taken from
        // the width, not the height.
        waitUntil { host.windows().size > 1 }
        val scan = host.find("iv_media_scan_pop_container")
        return Bitmap.createBitmap(scan.width, scan.height, Bitmap.Config.ARGB_8888).also { scan.draw(Canvas(it)) }.getPixel(scan.width / 2, scan.width / 2)
    }

    @Test
    fun effectsPickNeedsAFaceThenOpensSpecialFunc() {
        open(0)
        pick(photos[2])
        // photos[2] is the all-blue picture, so the popup's centre is blue.
        assertTrue(Color.blue(scanCentre()) > 200)
        // Waits for the toast and for the popup window to close.
        waitUntil { ShadowToast.getTextOfLatestToast() != null && host.windows().size == 1 }
        assertEquals(app.getString(R.string.camera_face_not_detected), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("ActivityMediaSelect"), shown)
        pick(photos[3])
        // the same popup, on this photo's face
        assertTrue(ActivityBaseTest.isSkin(scanCentre()))
        waitUntil { shown.size > 1 }
        assertEquals(listOf("ActivityMediaSelect", "ActivitySpecialFunc"), shown)
        assertEquals(photos[3], host.top.intent.getParcelableExtra<MediaSource>("mediaSource")!!.photoUri)
        assertEquals("album", host.top.intent.getStringExtra("startFrom"))
    }

    @Test
    fun collagePickStopsAtFourAndOpensCollageWithThem() {
        // Collage mode: editType 3 with multiple set to true.
        open(3, "multiple" to true)
        assertEquals(photos.reversed(), gridPaths())
        // Picking all five, oldest first, fills the strip with a, b, c and d. The fifth pick, e,
        // is refused.
        photos.forEach(::pick)
        val strip = host.find("rv_bottom_photo_display") as RecyclerView
        assertEquals(4, strip.adapter!!.itemCount)
        // Picking b again removes it (leaving a, c, d), then e fits as the fourth. The expected
        // order below is a, c, d, e.
        pick(photos[1])
        pick(photos[4])
        assertEquals(app.getString(R.string.media_sel_num, 4), (host.find("tv_bottom_select_photo_num") as TextView).text)
        host.tap("tv_bottom_start_jigsaw")
        assertEquals(listOf("ActivityMediaSelect", "ImageEffectActivity"), shown)
        // The collage receives its paths in selection order.
        assertArrayEquals(arrayOf(photos[0], photos[2], photos[3], photos[4]), (host.top as ImageEffectActivity).imagePaths)
    }

    @Test
    fun slotPickReturnsOnePath() {
        // With no editBean and forResult set to true, one pick ends the screen with a result.
        val album = open(null, "forResult" to true)
        assertEquals(photos.reversed(), gridPaths())
        pick(photos[1])
        assertEquals(Activity.RESULT_OK, shadowOf(album).resultCode)
        assertArrayEquals(arrayOf(photos[1]), shadowOf(album).resultIntent.getStringArrayExtra("imagePath"))
        assertTrue(album.isFinishing)
    }
}
