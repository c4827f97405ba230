/*
 * Drives the camera preview screen through AppHost under Robolectric: the camera permission, going
 * back and forth with the album screen, and the path from a captured photo to the next screen.
 * Each test begins with open, which launches the screen with a home item bean and a from extra.
 * The shown list collects every activity name the host brings to the front, so asserting on it
 * checks the whole navigation order. A capture is played by capture, which writes a JPEG where the
 * screen expects its photo and calls the save callback directly, so whether a face is found
 * depends only on the colours drawn.
 */
package com.pelvenia.color.paint.creationphoto.camera

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.camera.core.ImageCapture
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.recyclerview.widget.RecyclerView
import com.pelvenia.color.paint.creationphoto.activity.ActivityMediaSelect
import com.pelvenia.color.paint.creationphoto.bean.BeanHomeItem
import com.pelvenia.color.paint.creationphoto.bean.MediaSource
import com.pelvenia.color.paint.creationphoto.host.AppHost
import com.pelvenia.color.paint.creationphoto.host.StandInServer
import com.photoeditor.creationphoto.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ActivityCameraPreViewTest {
    /**
     * Filled by AppHost's out callback, in order: once for each activity pushed, and once for each
     * activity resumed after the one above it finishes.
     */
    private val shown = ArrayList<String>()
    private val host = AppHost { shown.add(it) }
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The same bean goes as the editBean extra to both the camera and the album screen.
     */
    private val bean = BeanHomeItem(editType = 0)

    /**
     * StandInServer.start returns at once when its port already answers, so running it before
     * every test starts at most one server process.
     */
    @Before
    fun server() = StandInServer.start()

    private fun open(from: String): ActivityCameraPreView {
        // launch settles before returning, so the cast holds only if the camera has not started
        // another activity while settling.
        host.launch(Intent(app, ActivityCameraPreView::class.java).putExtra("editBean", bean).putExtra("from", from))
        return host.top as ActivityCameraPreView
    }

    /** Another screen over the camera and back again, so that the camera pauses and resumes. */
    private fun coverAndReturn() {
        host.launch(Intent(app, ActivityMediaSelect::class.java).putExtra("editBean", bean))
        // Back goes to the topmost window; settling then pops the album screen and restarts and
        // resumes the camera below it.
        host.back()
    }

    /** Runs the app in real time until [done] holds (the scan's timers and its face count take a while). */
    private fun waitUntil(done: () -> Boolean) = repeat(150) { if (runCatching(done).getOrDefault(false)) return; host.waitFor(0.2) }

    /** The album loads off the main thread; then its first cell is the camera tile. */
    private fun tapCameraTile() {
        // childCount is read inside the check because find throws until the list is shown.
        waitUntil { (host.find("rl_media") as RecyclerView).childCount > 0 }
        (host.find("rl_media") as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Pushes the camera screen that the click started.
        host.settle()
    }

    /** Plays the camera's part of a capture: a photo at the screen's photo path, then the saved callback. */
    private fun capture(camera: ActivityCameraPreView, face: Boolean): String {
        // Reads the screen's lazy photoPath through its delegate field, and calling value forces
        // it, so the screen later reads the very file written here.
        val path = (ActivityCameraPreView::class.java.getDeclaredField("photoPath\$delegate").apply { isAccessible = true }.get(camera) as Lazy<*>).value as String
        val bitmap = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888)
        // The face case covers an 80x100 skin-toned square in a 120x160 picture: about 8000 of
        // 19200 pixels, near 42%, well above the tenth ShadowFaceDetector needs. A blue picture
        // fails the red-over-blue test everywhere.
        Canvas(bitmap).apply { drawColor(if (face) Color.WHITE else Color.BLUE); if (face) drawRect(20f, 30f, 100f, 130f, Paint().apply { color = Color.rgb(230, 180, 150) }) }
        File(path).outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        // Builds the listener's inner save callback by hand and reports the written file, so no
        // ImageCapture use case takes part.
        ActivityCameraPreView.PhotoCaptureClickListener(camera).PhotoSaveCallback(path).onImageSaved(ImageCapture.OutputFileResults(Uri.fromFile(File(path))))
        host.settle()
        return path
    }

    @Test
    fun asksForTheCameraOnceShowsTheDeniedStateAndBindsQuietlyOnceAllowed() {
        val camera = open("main")
        // The shadow records the last permission request; comparing it by identity below shows
        // that no second request is made.
        val request = shadowOf(camera).lastRequestedPermission
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions.single())
        assertTrue(host.find("ll_permission").isShown)
        host.answerPermissions(false)
        assertTrue(host.texts().contains(app.getString(R.string.camera_permission_des)))
        coverAndReturn()
        // Resuming after a denial keeps the same request and keeps showing the denied state.
        assertSame(request, shadowOf(camera).lastRequestedPermission)
        assertTrue(host.find("ll_permission").isShown)
        // The grant is made app-wide without answering the dialog, so only the next resume can
        // notice it.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        coverAndReturn()
        // Binding waits for the camera provider future, so the checks run only once it has
        // completed and half a second has passed.
        waitUntil { ProcessCameraProvider.getInstance(app).isDone }
        host.waitFor(0.5)
        assertEquals(View.GONE, camera.findViewById<View>(R.id.ll_permission).visibility)
        assertFalse(camera.findViewById<View>(R.id.ll_switch_camera).isEnabled)
        // No other screen was pushed over the camera while it bound.
        assertSame(camera, host.top)
    }

    @Test
    fun albumButtonAndCancelGoBackWhereTheCameraCameFrom() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        val camera = open("main")
        // With only the camera on the stack, the settle after the tap pops it without resuming
        // anything.
        host.tap("iv_camera_cancel")
        assertTrue(camera.isFinishing)
        host.launch(Intent(app, ActivityMediaSelect::class.java).putExtra("editBean", bean).putExtra("from", "main"))
        tapCameraTile()
        // Opened from the album's camera tile, the camera is told it came from the album.
        assertEquals("album", host.top.intent.getStringExtra("from"))
        host.tap("ll_album")
        // The album button pushes a new album screen marked as opened from the camera, not the one
        // below.
        assertEquals("camera", host.top.intent.getStringExtra("from"))
        tapCameraTile()
        host.tap("iv_camera_cancel")
        // Order: the open, the album launch, the tile, the album button, the tile again, and
        // finally the album screen that the last cancel brings back to the front.
        assertEquals(listOf("ActivityCameraPreView", "ActivityMediaSelect", "ActivityCameraPreView", "ActivityMediaSelect", "ActivityCameraPreView", "ActivityMediaSelect"), shown)
    }

    @Test
    fun capturedFaceGoesThroughTheScanToTheEffects() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val path = capture(open("main"), face = true)
        // A second window root means a popup is shown over the activity.
        waitUntil { host.windows().size > 1 }
        assertNotNull((host.find("iv_preview") as ImageView).drawable)
        assertTrue("scan popup", host.windows().size > 1)
        // The next screen is started only once the scan's timers have run out.
        waitUntil { shown.size > 1 }
        assertEquals(listOf("ActivityCameraPreView", "ActivitySpecialFunc"), shown)
        // The editor receives the very file that capture wrote.
        assertEquals(path, host.top.intent.getParcelableExtra<MediaSource>("mediaSource")!!.photoUri)
        assertEquals("camera", host.top.intent.getStringExtra("startFrom"))
    }

    @Test
    fun capturedPhotoWithoutAFaceShowsTheHintAndNoEditor() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        capture(open("main"), face = false)
        // The hint appears only after the scan has finished, so it is polled for.
        waitUntil { (host.find("tv_camera_hint") as TextView).text == app.getString(R.string.camera_face_not_detected) }
        assertEquals(app.getString(R.string.camera_face_not_detected), (host.find("tv_camera_hint") as TextView).text)
        // Only the camera was ever shown: no editor was started.
        assertEquals(listOf("ActivityCameraPreView"), shown)
    }
}
