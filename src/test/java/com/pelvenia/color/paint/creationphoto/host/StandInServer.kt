/*
 * Starts the stub server as a child JVM at most once for the test process, and not at all when the
 * configured port already answers.
 */
package com.pelvenia.color.paint.creationphoto.host

import java.io.File
import java.net.Socket
import java.net.URI

/**
 * Runs the service stand-in (stubs/server) for the tests, on the port that the creationphoto.server
 * setting names (the build sets it), so that no test reaches the hosts the code names.
 */
object StandInServer {
    private val port get() = URI(System.getProperty("creationphoto.server")).port
    private var process: Process? = null

    fun start() {
        // A successful connection means a server is already listening, for example one started by
        // an earlier test.
        if (runCatching { Socket("127.0.0.1", port).close() }.isSuccess) return
        val java = File(System.getProperty("java.home"), "bin/java").path
        // Runs the single-file Java source directly, with the port as its only argument.
        process = ProcessBuilder(java, "stubs/server/StubServer.java", "$port").redirectErrorStream(true).start().also {
            // Blocks until the child prints its first line, taken as the sign that it is ready;
            // the shutdown hook ends it when the test JVM exits.
            it.inputStream.bufferedReader().readLine()
            Runtime.getRuntime().addShutdownHook(Thread(it::destroy))
        }
    }

    fun stop() {
        process?.destroy()
        process?.waitFor()
    }
}
