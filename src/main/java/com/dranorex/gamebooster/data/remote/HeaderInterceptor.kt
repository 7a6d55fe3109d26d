/*
 * Adds a bearer token and fixed client headers to each request, then returns the server's response
 * to the caller unchanged. When the user-profile endpoint answers 403, it also logs the body and
 * opens LoginActivity with a "logout" extra before returning that same response.
 */
package com.dranorex.gamebooster.data.remote

import android.content.Intent
import android.util.Log
import com.google.gson.JsonSyntaxException
import com.dranorex.gamebooster.App
import com.dranorex.gamebooster.ui.login.LoginActivity
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val urlBuilder = request.url.newBuilder()
        val url = urlBuilder.build()
        // Read on every call, so the header carries whatever App.token holds at that moment.
        val token = App.token

        val request_new = request.newBuilder()
            .url(url)
            .addHeader("Authorization", "Bearer $token")
            .addHeader("App-Name", "BlackPay")
            .addHeader("Version", "32")
            .addHeader("User-Agent", "BLACK API")
            .build()

        val response = chain.proceed(request_new)
        // A 403 on any other path skips this branch and goes through the non-200 check below.
        when (response.code) {
            403 ->
                if (url.toUrl().path.contains("oauth_api/users/me")) {
                    // peekBody buffers a copy, so the caller can still read the body after it is
                    // logged.
                    val errorRaw = response.peekBody(Long.MAX_VALUE).string()
                    Log.e("body-403", errorRaw)

                    // Session rejected: send the user back to the login screen
                    try {
                        val intent = Intent(App.application, LoginActivity::class.java)
                        intent.putExtra("logout", true)
                        // Required because the activity is started from the application context,
                        // which has no task of its own.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        App.application.startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return response
                }
        }
        if (response.code != 200) {
            try {
                response.peekBody(Long.MAX_VALUE).string()
            } catch
 (e: IOException) {
                e.printStackTrace()
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
            }
        }
        return response
    }
}
