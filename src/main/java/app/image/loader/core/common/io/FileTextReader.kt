/*
 * Reads a whole text file in one call; without line breaks, the lines are simply concatenated.
 */
package app.image.loader.core.common.io

import java.io.File

object FileTextReader {
    /**
     * Reads the file's lines, joined with line breaks only when keepLineBreaks is true.
     */
    fun readText(file: File, keepLineBreaks: Boolean): String =
        file.readLines().joinToString(if (keepLineBreaks) "\n" else "")
}
