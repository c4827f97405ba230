/*
 * Starts the app's launcher activity in an AppHost that prints each message it reports. Each line
 * from the command source then goes to AppHost.run until the input ends. start.photos, when set
 * and not empty, is served as the album folder before launch. An empty or "-" start.commands reads
 * standard input.
 */
package com.pelvenia.color.paint.creationphoto

import android.content.Intent
import org.robolectric.RuntimeEnvironment
import com.pelvenia.color.paint.creationphoto.host.AppHost
import com.pelvenia.color.paint.creationphoto.host.MediaStoreStandIn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The start example (build/start.sh runs it): starts the launcher activity under Robolectric and
 * acts on the commands that come one a line from the file start.commands names, or from standard
 * input; start.photos names the folder the album shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun start() {
        // Served before launch, so the first album query already sees the folder.
        System.getProperty("start.photos")?.takeIf { it.isNotEmpty() }?.let { MediaStoreStandIn.serve(File(it)) }
        val app = RuntimeEnvironment.getApplication() as ZApp
        val host = AppHost { println(it) }
        // Resolves the launcher activity through the package manager instead of naming a class,
        // then starts it by that class name.
        host.launch(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
            .let { app.packageManager.resolveActivity(it, 0)!!.activityInfo }
            .let { Intent(Intent.ACTION_MAIN).setClassName(app, it.name) })
        val commands = System.getProperty("start.commands")
        val input = if (commands.isNullOrEmpty() || commands == "-") System.`in`.bufferedReader() else File(commands).bufferedReader()
        // The test blocks here until the reader reaches end of input.
        input.forEachLine(host::run)
    }
}
