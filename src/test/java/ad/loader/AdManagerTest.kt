/*
 * Checks, under Robolectric, which activities AdManager starts from a live camera preview. An
 * interstitial shown with the camera as listener starts nothing. A reward video leads to exactly
 * one ActivitySpecialFunc start.
 */
package ad.loader

import android.content.Intent
import android.os.Looper
import com.pelvenia.color.paint.creationphoto.activity.ActivitySpecialFunc
import com.pelvenia.color.paint.creationphoto.bean.BeanHomeItem
import com.pelvenia.color.paint.creationphoto.camera.ActivityCameraPreView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdManagerTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs queued main-looper work first so that posted starts are recorded. It then drains every
     * recorded start, because nextStartedActivity removes each intent and returns null when none
     * is left, which ends the sequence.
     */
    private fun startedActivities(): List<String?> {
        shadowOf(Looper.getMainLooper()).idle()
        return generateSequence { shadowOf(app).nextStartedActivity }.map { it.component?.className }.toList()
    }

    @Test
    fun anInterstitialStartsNoCameraEditAndARewardVideoStartsItOnce() {
        val intent = Intent(app, ActivityCameraPreView::class.java).putExtra("editBean", BeanHomeItem(editType = 0)).putExtra("from", "home")
        val camera = Robolectric.buildActivity(ActivityCameraPreView::class.java, intent).setup().get()
        // Discards whatever the camera started during setup, so the later assertions see only what
        // the ads cause.
        startedActivities()

        AdManager.showInterstitial(camera, "back", camera)
        assertEquals(emptyList<String>(), startedActivities())
        // as the camera's scan does: the edit starts when the reward video reports its result
        AdManager.showRewardVideo(camera, "loading", camera)
        // A single entry shows the edit starts once, not once per ad.
        assertEquals(listOf(ActivitySpecialFunc::class.java.name), startedActivities())
    }
}
