/*
 * Saves a downloaded response body to a file with percent progress, and extracts a zip into a
 * directory entry by entry.
 */
package app.media

import okhttp3.ResponseBody
import java.io.File
import java.io.IOException
import java.util.zip.ZipInputStream

object FileUtil {
    /**
     * Writes a download to file, reporting progress in percent when the length is known.
     * Returns whether the whole body was written.
     */
    fun writeResponseBody(file: File, body: ResponseBody, onProgress: (Int) -> Unit): Boolean {
        return try {
            // contentLength is -1 when the length is unknown, so progress is only reported for a
            // positive total.
            val total = body.contentLength()
            var written = 0L
            body.byteStream().use { input ->
                file.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    var read = input.read(buffer)
                    while (read != -1) {
                        output.write(buffer, 0, read)
                        written += read
                        // For example, 4096 of 16384 bytes written reports 25. The multiplication
                        // is done on Long before the division, so large files do not overflow.
                        if (total > 0) onProgress((written * 100 / total).toInt())
                        read = input.read(buffer)
                    }
                }
            }
            true
        } catch (e: IOException) {
            false
        }
    }

    /**
     * Unpacks the downloaded template zip into the directory at path.
     */
    fun unzipTo(file: File, path: String) {
        // Each entry is written relative to path, and parent folders are created first so nested
        // files can be opened.
        ZipInputStream(file.inputStream()).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                val target = File(path, entry.name)
                if (entry.isDirectory) {
                    target.mkdirs()
                } else {
                    target.parentFile?.mkdirs()
                    // copyTo stops at the end of the current entry, because the zip stream reports
                    // end of data there.
                    target.outputStream().use { zip.copyTo(it) }
                }
                entry = zip.nextEntry
            }
        }
    }
}
