/*
 * Builds one shared Retrofit ApiService on an OkHttp client with 15-second connect, read and write
 * timeouts and retry on connection failure. Each request first passes through TimeoutInterceptor,
 * which reads the UrlTimeOut annotation on the called interface method and narrows the timeouts
 * for that call. When a server is named by system property or environment variable,
 * ServerInterceptor is added after it and redirects the request. Callers reach the service only
 * through getService, whose first call builds everything.
 */
package app.net.api

import com.pelvenia.color.paint.creationphoto.net.UrlTimeOut
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import retrofit2.Invocation
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ApiManager {

    companion object ApiFactory {

        /**
         * Kotlin's lazy is synchronized by default, so the client and Retrofit are built once on
         * the first getService call from any thread, and later calls reuse that instance.
         */
        private val service = lazy {
            Retrofit.Builder()
                .client(createClient())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://api.content.example/kkrapi/")
                .build().create(ApiService::class.java)
        }

        fun getService(): ApiService {
            return service.value
        }

        private fun createClient(): OkHttpClient {
            val builder = OkHttpClient.Builder()
                .connectTimeout(15000L, TimeUnit.MILLISECONDS)
                .readTimeout(15000L, TimeUnit.MILLISECONDS)
                .writeTimeout(15000L, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(TimeoutInterceptor())
            (System.getProperty("creationphoto.server") ?: System.getenv("CREATIONPHOTO_SERVER"))?.let {
                // The system property takes precedence over the environment variable; a malformed
                // value makes toHttpUrl throw IllegalArgumentException, which surfaces from the
                // first getService call because this runs inside the lazy block.
                builder.addInterceptor(ServerInterceptor(it.toHttpUrl()))
            }
            return builder.build()
        }
    }

    /**
     * Sends every request to the stand-in server on this machine, named by the creationphoto.server
     * system property or the CREATIONPHOTO_SERVER environment variable (for example
     * http://127.0.0.1:8080): scheme, host and port are replaced, the path and query are kept.
     */
    class ServerInterceptor(private val server: HttpUrl) : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val url = chain.request().url.newBuilder().scheme(server.scheme).host(server.host).port(server.port).build()
            return chain.proceed(chain.request().newBuilder().url(url).build())
        }
    }

    /**
     * Applies the per-method timeout declared with [UrlTimeOut], if any.
     */
    class TimeoutInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            var request: Request = chain.request()
            // Retrofit tags each request it builds with an Invocation naming the interface method;
            // a request without that tag keeps the client-wide timeouts.
            var invocation = request.tag(Invocation::class.java)
            var time = 0
            if (null != invocation) {
                val method = invocation.method()
                val timeOut = method.getAnnotation(UrlTimeOut::class.java)
                if (null != timeOut) {
                    // Zero or negative values are ignored, so time stays 0 and the 15-second
                    // defaults apply.
                    if (timeOut.timeOut > 0) {
                        time = timeOut.timeOut
                    }
                }
            }
            if (time > 0) {
                // For example, getAdConfig declares 3000, so that call alone runs with 3-second
                // connect, read and write timeouts instead of 15 seconds.
                return chain.withConnectTimeout(time, TimeUnit.MILLISECONDS)
                    .withReadTimeout(time, TimeUnit.MILLISECONDS)
                    .withWriteTimeout(time, TimeUnit.MILLISECONDS)
                    .proceed(request)
            } else {
                return chain.proceed(request);
            }
        }
    }

}
