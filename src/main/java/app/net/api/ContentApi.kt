/*
 * Fetches the category list and the business package list from the content service on the IO
 * dispatcher. The timestamp of each response is stored in BaseConfig, and every failure is reduced
 * to null.
 */
package app.net.api

import com.pelvenia.color.paint.creationphoto.db.bean.BeanCategory
import com.pelvenia.color.paint.creationphoto.db.bean.BeanItem
import app.image.loader.Logger
import app.prefs.BaseConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ContentApi {

    /**
     * Returns null on an HTTP error, a null body, a code other than 6000, or an exception. The
     * timestamp is saved only when the code is 6000.
     */
    suspend fun fetchCategories(): List<BeanCategory>? = withContext(Dispatchers.IO) {
        try {
            val response = ApiManager.getService().getCategories()
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null && body.code == 6000) {
                    // When records is null, this stores a null timestamp.
                    BaseConfig.categoryTs = body.records?.timestamp
                    // A body with records but no data or category still returns null, after the
                    // timestamp has been saved.
                    return@withContext body.records?.data?.category
                }
            }
        } catch (e: Exception) {
            // The exception is logged and not rethrown, so the caller only sees null.
            Logger.log(msg = "category require error ${e.message}")
        }
        return@withContext null
    }

    /**
     * Same flow as fetchCategories, for the business packages, with the timestamp going to
     * resourceTs.
     */
    suspend fun fetchBusinessPackages(): List<BeanItem>? = withContext(Dispatchers.IO) {
        try {
            val response = ApiManager.getService().getBusinessPackages()
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null && body.code == 6000) {
                    BaseConfig.resourceTs = body.records?.timestamp
                    return@withContext body.records?.data?.businessPackage
                }
            }
        } catch (e: java.lang.Exception) {
            Logger.log(msg = "item require error ${e.message} ${e.stackTrace}")
        }
        return@withContext null
    }

}
