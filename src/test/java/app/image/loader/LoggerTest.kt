/*
 * Tests two parts of Logger. fitCenter places the largest rectangle of a given width-to-height
 * ratio centred in a box. The template paths are checked by downloading a zip from StandInServer,
 * unpacking it into getResourceDir and reading the config file inside.
 */
package app.image.loader

import android.graphics.RectF
import app.media.FileUtil
import app.net.api.ApiManager
import com.google.gson.Gson
import com.pelvenia.color.paint.creationphoto.bean.BeanCutoutConfig
import com.pelvenia.color.paint.creationphoto.db.bean.ContentSnapShot
import com.pelvenia.color.paint.creationphoto.db.bean.ResourceContent
import com.pelvenia.color.paint.creationphoto.host.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LoggerTest {

    @Test
    fun fitCenterGivesTheLargestCentredRectOfTheRatio() {
        // Ratio 200/100 = 2 in a 100x100 box: the full width of 100 gives a height of 50, centred
        // at 25..75.
        assertEquals(RectF(0f, 25f, 100f, 75f), Logger.fitCenter(200f, 100f, RectF(0f, 0f, 100f, 100f)))
        // Ratio 0.5 in a 100x50 box starting at x 10: the full height of 50 gives a width of 25,
        // centred on 60, so 47.5..72.5.
        assertEquals(RectF(47.5f, 0f, 72.5f, 50f), Logger.fitCenter(50f, 100f, RectF(10f, 0f, 110f, 50f)))
    }

    @Test
    fun aDownloadedTemplateIsUnpackedWhereItsPathsPoint() {
        StandInServer.start()
        val context = RuntimeEnvironment.getApplication()
        val template = ResourceContent("301", contentSnapshot = ContentSnapShot(resource = "https://cdn.example/files/content/301/template.zip"))
        val other = ResourceContent("302")
        // Not ready before anything is unpacked.
        assertFalse(Logger.isResourceReady(context, template))
        val zip = File(context.cacheDir, template.id)
        val body = ApiManager.getService().downloadFile(template.contentSnapshot.resource).execute().body()!!
        assertTrue(FileUtil.writeResponseBody(zip, body) {})
        FileUtil.unzipTo(zip, Logger.getResourceDir(context, template))
        // Readiness is per content. 302 stays not ready because nothing was unpacked for it.
        assertTrue(Logger.isResourceReady(context, template))
        assertFalse(Logger.isResourceReady(context, other))
        // The file at getConfigFilePath parses as BeanCutoutConfig, and its
        // backgroundImageFilename names a file inside the same resource dir.
        val config = Gson().fromJson(File(Logger.getConfigFilePath(context, template)).readText(), BeanCutoutConfig::class.java)
        assertTrue(File(Logger.getResourceDir(context, template), config.backgroundImageFilename).isFile)
    }
}
