package app.network

import com.dranorex.gamebooster.data.model.LogModel
import com.dranorex.gamebooster.data.model.ServerResponse
import g.a.e_2
import java.util.concurrent.TimeUnit
import o.a0.f_2
import o.a0.o_2
import o.t
import o.y.a.g_2
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

object ApiClient {
    /**
     * Built on the first getApiService call and reused afterwards, so changing baseUrl after that
     * first call has no effect.
     */
    private var retrofit: t? = null
    var baseUrl ="https://vpn-api.example/api/"
    interface ApiService {
        @f_2("servers")
        fun getServers() : e_2<ServerResponse>

        @o_2("log")
        fun postLog(@o.a0.a log: LogModel): e_2<LogModel>
    }

    @JvmStatic
    fun getApiService() : ApiService {
        if (retrofit == null) {
            val logging = HttpLoggingInterceptor()
            logging.setLevel(HttpLoggingInterceptor.Level.BODY)
            val retrofitBuilder = t.b_2().c(baseUrl)
            val okHttpBuilder =  OkHttpClient.Builder().apply {
                // OkHttp retries a failed connection attempt; write, connect and read timeouts are
                // each 15 seconds.
                retryOnConnectionFailure(true)
                addInterceptor(logging)
            }.writeTimeout(15, TimeUnit.SECONDS)
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build()
            retrofit = retrofitBuilder.g(okHttpBuilder)
                .b(o.z.a.a.f())
                .a(g_2.d()).e()
        }
        return retrofit!!.b(ApiService::class.java)
    }
}
