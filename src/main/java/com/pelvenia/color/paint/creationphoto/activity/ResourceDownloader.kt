/*
 * Downloads a template's resource archive through the API service on the IO dispatcher, saves it
 * in the cache directory under the resource id, and unpacks it into the directory Logger gives for
 * that resource. ensureResourceThen treats a false result as a network failure.
 */
package com.pelvenia.color.paint.creationphoto.activity

import app.image.loader.Logger
import app.media.FileUtil
import app.net.api.ApiManager
import com.pelvenia.color.paint.creationphoto.db.bean.ResourceContent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.awaitResponse
import java.io.File

suspend fun ActivityHomeDetail.downloadResource(bean: ResourceContent): Boolean {
    return withContext(Dispatchers.IO) {
        try {
            ApiManager.getService().downloadFile(
                bean.contentSnapshot.resource
            ).awaitResponse().body()?.let { responseBody ->
                val cacheTargetFile = File(cacheDir.absolutePath + File.separator + bean.id)
                // The result is true once the write completes and unzipTo has run. A null body, a
                // failed write or any thrown exception gives false.
                if (FileUtil.writeResponseBody(cacheTargetFile, responseBody) {
                    // 忽略下载进度
                    }) {
                    FileUtil.unzipTo(
                        cacheTargetFile,
                        Logger.getResourceDir(this@downloadResource, bean)
                    )
                    true
                } else false
            } ?: false
        } catch (e: Exception) {
            // 下载错误，记录日志
            Logger.log(
                msg = "downLoadError==${bean.contentSnapshot.resource}==${e.message}"
            )
            false
        }
    }
}
