/*
 * Builds a Retrofit client lazily on the first getApiService call and keeps it for later calls.
 * Each call returns a service proxy for the servers and log endpoints, both wrapped in RxJava
 * Flowables and parsed with Gson.
 */
package app.network

import com.dranorex.gamebooster.data.model.LogModel
import com.dranorex.gamebooster.data.model.ServerResponse
import io.reactivex.Flowable
import java.util.concurrent.TimeUnit
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

object ApiClient {
    private var retrofit: Retrofit? = null
    /**
     * Read once when the object is first initialized, and it can be reassigned. Any change after
     * the first getApiService call is ignored because the cached Retrofit keeps the old URL.
     */
    var baseUrl = System.getProperty("gamebooster.vpn.url", "https://vpn-api.example/api/")
    interface ApiService {
        @GET("servers")
        fun getServers() : Flowable<ServerResponse>

        @POST("log")
        fun postLog(@Body log: LogModel): Flowable<LogModel>
    }

    @JvmStatic
    fun getApiService() : ApiService {
        if (retrofit == null) {
            val logging = HttpLoggingInterceptor()
            // BODY logs the full request and response bodies, including headers.
            logging.setLevel(HttpLoggingInterceptor.Level.BODY)
            val retrofitBuilder = Retrofit.Builder().baseUrl(baseUrl)
            val okHttpClient =  OkHttpClient.Builder().apply {
                // Failed connections are retried, and each write, connect and read is allowed 15
                // seconds.
                retryOnConnectionFailure(true)
                addInterceptor(logging)
            }.writeTimeout(15, TimeUnit.SECONDS)
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build()
            retrofit = retrofitBuilder.client(okHttpClient)

                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build()
        }
        // Only the Retrofit instance is cached, so every call creates a new proxy.
        return retrofit!!.create(ApiService::class.java)
    }
}
