/*
 * Checks the consent popup that ActivityMain shows on its first start. The first test clicks the
 * popup's links, agrees, and waits for the home list to fill from the server. The second runs
 * RefuseProbe in a separate JVM, because refusing is expected to end the whole process, which
 * would also end the test runner here; the parent only reads the child's exit code and output.
 */
package com.pelvenia.color.paint.creationphoto.pop

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.prefs.UserPrefs
import com.pelvenia.color.paint.creationphoto.activity.ActivityMain
import com.pelvenia.color.paint.creationphoto.host.AppHost
import com.pelvenia.color.paint.creationphoto.host.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PopProtocolTest {
    private val host = AppHost()
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun firstStartAsksConsentItsLinksOpenPagesAgreeStoresItAndLoadsContent() {
        StandInServer.start()
        host.launch(Intent(app, ActivityMain::class.java))
        val text = host.find("tv_protocol_content") as TextView
        // Each ClickableSpan is clicked directly and must start one VIEW intent, read back from
        // the recorded starts; a set comparison makes the span order irrelevant.
        val pages = (text.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }.map {
            it.onClick(text)
            shadowOf(app).nextStartedActivity.let { page -> "${page.action} ${page.dataString}" }
        }
        assertEquals(setOf("android.intent.action.VIEW http://resource.example/privacypolicy.html",
            "android.intent.action.VIEW http://resource.example/termsofuse.html"), pages.toSet())
        val home = host.top.findViewById<RecyclerView>(com.photoeditor.creationphoto.R.id.rv_home_main).adapter!!
        // Before consent the list holds only the entries item.
        assertEquals(1, home.itemCount) // the entries only, until consent
        host.tap("tv_agree")
        assertTrue(UserPrefs.agreeProtocol)
        // The popup closes on agreeing, so find throws.
        assertTrue(runCatching { host.find("tv_agree") }.isFailure)
        // Polls at most 50 times 0.2 s, about 10 s, and stops waiting once the list has grown.
        repeat(50) { if (home.itemCount == 1) host.waitFor(0.2) } // the fetch takes a few seconds in a cold JVM
        assertEquals(1 + 3, home.itemCount) // the stand-in's three categories
    }

    @Test
    fun refuseEndsTheProcess() {
        val log = File.createTempFile("refuse", ".log").apply { deleteOnExit() }
        // The child gets the same classpath and the same server setting, so it talks to the same
        // port.
        val child = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path, "-cp", System.getProperty("java.class.path"),
            "-Drobolectric.usePreinstrumentedJars=false", "--add-opens", "java.base/java.io=ALL-UNNAMED",
            "-Dcreationphoto.server=" + System.getProperty("creationphoto.server"),
            "org.junit.runner.JUnitCore", RefuseProbe::class.java.name).redirectErrorStream(true).redirectOutput(log).start()
        assertTrue(child.waitFor(5, TimeUnit.MINUTES))
        val out = log.readText()
        // The child's log is the failure message. JUnitCore exits with 1 when a test fails, so an
        // exit code of 0 together with the printed line means the process ended during the tap.
        assertEquals(out, 0, child.exitValue())
        assertTrue(out, out.contains("tapping refuse"))
    }

    /** Run only in the child JVM above: taps Refuse, after which nothing of it may run. */
    @RunWith(RobolectricTestRunner::class)
    class RefuseProbe {
        @Test
        fun refuse() {
            val host = AppHost().launch(Intent(RuntimeEnvironment.getApplication(), ActivityMain::class.java))
            println("tapping refuse")
            host.tap("tv_refuse")
            // Reached only if the tap returns.
            fail("the process lived on after Refuse")
        }
    }
}
