/*
 * Checks that ApiManager's service reaches StandInServer for API calls and file downloads, with
 * path and query kept. Timestamp "0" yields three categories, a later timestamp yields none, and a
 * downloaded file decodes as a bitmap.
 */
package app.net.api

import android.graphics.BitmapFactory
import com.pelvenia.color.paint.creationphoto.host.StandInServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiManagerTest {

    /** The service's own hosts (https) reach the stand-in on this machine, with their path and query. */
    @Test
    fun sendsEveryRequestToTheSettingWithItsPathAndQuery() = runBlocking {
        StandInServer.start()
        val service = ApiManager.getService()
        assertEquals(3, service.getCategories(timestamp = "0").body()!!.records!!.data!!.category!!.size)
        // Only the timestamp query differs from the call above. The empty answer shows the query
        // reached the server.
        assertEquals(0, service.getCategories(timestamp = "1700000000000").body()!!.records!!.data!!.category!!.size)
        val png = service.downloadFile("https://cdn.example/files/package/201.png").execute().body()!!.bytes()
        assertNotNull(BitmapFactory.decodeByteArray(png, 0, png.size))
    }
}
