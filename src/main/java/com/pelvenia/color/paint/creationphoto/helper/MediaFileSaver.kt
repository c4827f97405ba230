package com.pelvenia.color.paint.creationphoto.helper

import app.media.FileUtil
import okhttp3.ResponseBody
import java.io.File

/**
 * FileUtil under the names ActivityCutout uses.
 */
object MediaFileSaver {
    fun writeToFile(file: File, body: ResponseBody, onProgress: (Int) -> Unit) = FileUtil.writeResponseBody(file, body, onProgress)

    fun copyToPath(file: File, path: String) = FileUtil.saveToPath(file, path)
}
