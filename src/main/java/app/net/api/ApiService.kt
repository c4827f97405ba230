/*
 * Declares the Retrofit endpoints, which are resolved against the base URL set in ApiManager and
 * carry per-method millisecond timeouts through UrlTimeOut. The suspend functions must be called
 * from a coroutine and return the raw Retrofit Response, so callers check the status and body
 * themselves. downloadFile instead returns a Call that the caller must execute or enqueue.
 */
package app.net.api

import com.pelvenia.color.paint.creationphoto.bean.BaseResponse
import com.pelvenia.color.paint.creationphoto.bean.BeanAdConfig
import com.pelvenia.color.paint.creationphoto.bean.BeanProcessImageResponse
import com.pelvenia.color.paint.creationphoto.bean.RespBusinessPackage
import com.pelvenia.color.paint.creationphoto.bean.RespCategory
import com.pelvenia.color.paint.creationphoto.net.UrlTimeOut
import app.prefs.BaseConfig
import com.google.gson.JsonObject
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

interface ApiService {


    /**
     * The timestamp default is evaluated on each call, and its !! throws NullPointerException when
     * BaseConfig.categoryTs is null.
     */
    @GET("category/open/list")
    suspend fun getCategories(
        @Query("projectId") projectId: String = "YOUR_PROJECT_ID",
        @Query("platform") platform: String = "android",
        @Query("timestamp") timestamp: String = BaseConfig.categoryTs!!,
    ): Response<BaseResponse<RespCategory>>

    @GET("businessPackage/open/list")
    suspend fun getBusinessPackages(
        @Query("projectId") projectId: String = "YOUR_PROJECT_ID",
        @Query("platform") platform: String = "android",
        @Query("timestamp") timestamp: String = BaseConfig.resourceTs!!,
    ): Response<BaseResponse<RespBusinessPackage>>

    @UrlTimeOut(timeOut = 3000)
    @GET
    suspend fun getAdConfig(@Url url: String): Response<BeanAdConfig>


    @UrlTimeOut(timeOut = 30000)
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST
    suspend fun processImage(@Url url: String, @Body data: JsonObject): Response<BeanProcessImageResponse>


    /**
     * Streaming leaves the body unbuffered, so the caller must read and close the ResponseBody;
     * the 10-second read timeout applies to each read, not to the whole download.
     */
    @UrlTimeOut(timeOut = 10000)
    @Streaming
    @GET
    fun downloadFile(@Url url: String): Call<ResponseBody>


}
