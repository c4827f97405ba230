/*
 * Closes a stream, ignoring null and swallowing IOException.
 */
package app.image.loader

import java.io.Closeable
import java.io.IOException

object StreamCloser {
    fun close(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: IOException) {
        }
    }
}
