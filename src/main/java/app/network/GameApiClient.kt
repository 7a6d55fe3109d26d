/*
 * Creates Retrofit services for two base URLs, each taken from a system property with a fallback.
 * getGameService builds one Retrofit on its first call and reuses it, while getLicenseService
 * builds a fresh OkHttpClient and Retrofit on every call. Both clients use two-minute timeouts,
 * HeaderInterceptor and then body logging, and Gson with RxJava2 adapters. Both methods return the
 * same IGameService interface.
 */
package app.network

import com.dranorex.gamebooster.data.remote.HeaderInterceptor
import com.dranorex.gamebooster.data.remote.IGameService
import java.util.concurrent.TimeUnit
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import okhttp3.logging.HttpLoggingInterceptor

class GameApiClient {
    /**
     * Null until the first getGameService call fills it. getLicenseService never reads or sets it.
     */
    var retrofit: Retrofit? = null

    companion object {
        val INSTANCE = GameApiClient()

        @JvmStatic
        fun getInstance(): GameApiClient {
            return INSTANCE
        }
    }

    fun getGameService(): IGameService {
        retrofit?.let {
            return it.create(IGameService::class.java)
        }?: run {
            val interceptor = HttpLoggingInterceptor()
            interceptor.level = HttpLoggingInterceptor.Level.BODY
            // The property is read only when the Retrofit is built, so later changes to it have no
            // effect once retrofit is cached.
            val retrofitBuilder = Retrofit.Builder().baseUrl(System.getProperty("gamebooster.games.url", "https://games-api.example/"))
            val okHttpClient =  okhttp3.OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .addInterceptor(HeaderInterceptor())
                .addInterceptor(interceptor).build()
            val newRetrofit = retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient).build()
            retrofit = newRetrofit
            return newRetrofit.create(IGameService::class.java)
        }
    }

    /**
     * Nothing is cached here, so each call pays for a new client and Retrofit.
     */
    fun getLicenseService(): IGameService {
        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.BODY
        val okHttpClient =  okhttp3.OkHttpClient.Builder()
            .connectTimeout(2, TimeUnit.MINUTES)
            .readTimeout(2, TimeUnit.MINUTES)
            .writeTimeout(2, TimeUnit.MINUTES)
            .addInterceptor(HeaderInterceptor())
            .addInterceptor(logging).build()
        val retrofitBuilder = Retrofit.Builder().baseUrl(System.getProperty("gamebooster.license.url", "https://license-api.example/"))
        return retrofitBuilder

            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient).build().create(IGameService::class.java)
    }
}
