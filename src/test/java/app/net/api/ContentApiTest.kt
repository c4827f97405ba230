/*
 * Runs ContentApi's sync of categories and business packages into Room through ContentRepository.
 * The first test expects the stored tree and BaseConfig's timestamps to survive a failed sync and
 * a reopen of the database file. The second test answers every request with code 5001 from its own
 * HttpServer. It expects both fetches to return null and the timestamps to stay as they were.
 */
package app.net.api

import androidx.room.Room
import app.db.dao.ContentDao
import app.prefs.BaseConfig
import com.pelvenia.color.paint.creationphoto.ZApp
import com.pelvenia.color.paint.creationphoto.db.AppDatabase
import com.pelvenia.color.paint.creationphoto.host.StandInServer
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress
import java.net.URI
import app.content.repository.ContentRepository

@RunWith(RobolectricTestRunner::class)
class ContentApiTest {
    /**
     * One "category:" per category, ended by ';'. Inside, each item id is followed by its content
     * ids in list form, exactly as shown() builds it.
     */
    private val stored = "101:201[301, 302]202[303, 304];102:203[305, 306];103:204[307, 308];"

    /**
     * Walks categories, their items and each item's contents in the DAO's order, so the string
     * also checks ordering.
     */
    private suspend fun ContentDao.shown() = buildString {
        for (category in getCategories()) {
            append(category.id).append(':')
            for (item in getItemsByCategory(category.id)) append(item.id).append(getContentsByPackage(item.id).map { it.id })
            append(';')
        }
    }

    /** The sync that ActivityMain.loadCategoryPages runs: fetch, then insert what came. */
    private suspend fun sync() {
        // A null fetch inserts nothing, which is how a failed sync leaves the stored rows
        // untouched.
        ContentApi.fetchCategories()?.let { ContentRepository.insertCategories(it) }
        ContentApi.fetchBusinessPackages()?.let { ContentRepository.insertItems(it) }
    }

    @Test
    fun syncsIntoRoomAndKeepsTheContentWhenTheServiceIsGone() = runBlocking {
        StandInServer.start()
        sync()
        // Both timestamps are saved from the answers' records after a successful sync.
        assertEquals("1700000000000" to "1700000000000", BaseConfig.categoryTs to BaseConfig.resourceTs)
        assertEquals(listOf("101", "102", "103"), ContentRepository.getCategories().map { it.id })
        assertEquals(listOf("民国旧照", "民国旧照", "胶片时光", "胶片时光"), ContentRepository.getResourcesByCategory("101").map { it.des })
        assertEquals(stored, AppDatabase.getInstance().getResourceDao().shown())

        StandInServer.stop()
        // With the server stopped, both fetches fail. The test expects the same timestamps and the
        // same tree.
        sync()
        assertEquals("1700000000000" to "1700000000000", BaseConfig.categoryTs to BaseConfig.resourceTs)
        assertEquals(stored, AppDatabase.getInstance().getResourceDao().shown())
        // A second start opens the database file again, the service still stopped.
        AppDatabase.getInstance().close()
        val reopened = Room.databaseBuilder(ZApp.getInstance(), AppDatabase::class.java, "creation-photo.db").build()
        assertEquals(stored, reopened.getResourceDao().shown())
        reopened.close()
    }

    @Test
    fun keepsTheTimestampOnlyOnCode6000() = runBlocking {
        // Stops the shared StandInServer so that its port is free for the HttpServer below.
        StandInServer.stop()
        val answer = """{"code":5001,"msg":"busy","records":{"timestamp":"1800000000000","data":{"category":[],"businessPackage":[]}}}""".toByteArray()
        // The port comes from the creationphoto.server system property, the same address the
        // fetches reach.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", URI(System.getProperty("creationphoto.server")).port), 0)
        // Every path gets HTTP 200, so a null result can only come from the code field in the
        // body.
        server.createContext("/") { it.sendResponseHeaders(200, answer.size.toLong()); it.responseBody.use { out -> out.write(answer) } }
        server.start()
        try {
            val before = BaseConfig.categoryTs to BaseConfig.resourceTs
            assertNull(ContentApi.fetchCategories())
            assertNull(ContentApi.fetchBusinessPackages())
            // The answer carries its own timestamp, yet neither saved timestamp changes.
            assertEquals(before, BaseConfig.categoryTs to BaseConfig.resourceTs)
        } finally {
            // In finally, so the port is freed even when an assertion fails.
            server.stop(0)
        }
    }
}
