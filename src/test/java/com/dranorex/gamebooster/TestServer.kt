package com.dranorex.gamebooster

import app.network.ApiClient
import app.network.GameApiClient
import stubserver.StubServer

/**
 * Starts the stub server (stubs/server) once and points the app's back-end settings at it. GameApiClient caches
 * the games host's client and ApiClient reads its base URL once, so both are reset here to pick up the server.
 */
object TestServer {
    private var server: StubServer? = null

    @JvmStatic
    @Synchronized
    fun start(): StubServer {
        val s = server ?: StubServer.start(0).also { server = it }
        val base = "http://127.0.0.1:${s.port()}/"
        System.setProperty("gamebooster.games.url", base)
        System.setProperty("gamebooster.license.url", base)
        System.setProperty("gamebooster.vpn.url", base + "api/")
        System.setProperty("gamebooster.store.url", base)
        System.setProperty("gamebooster.ping.host", "127.0.0.1")
        GameApiClient.INSTANCE.retrofit = null
        ApiClient.baseUrl = base + "api/"
        ApiClient::class.java.getDeclaredField("retrofit").apply { isAccessible = true }.set(ApiClient, null)
        useAndroidRetrofitPlatform()
        return s
    }

    /**
     * Host shim: Retrofit picks its platform from java.vm.name; on a device ("Dalvik") Call.enqueue answers on the
     * main thread, on this JVM on OkHttp's thread. The app's enqueue callbacks (LoginActivity.registerVip2) touch
     * views, so the tests give Retrofit its Android platform, whose callbacks go to the main looper as on a device.
     */
    private fun useAndroidRetrofitPlatform() {
        val field = Class.forName("retrofit2.Platform").getDeclaredField("PLATFORM")
        val android = Class.forName("retrofit2.Platform\$Android").getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        val unsafe = sun.misc.Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as sun.misc.Unsafe
        @Suppress("DEPRECATION")
        unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), android)
    }
}

/** Runs the main looper until [done] holds (background calls to the stub server answer meanwhile); fails after 15 s. */
fun awaitMain(what: String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (true) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        if (done()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for: $what")
        Thread.sleep(20)
    }
}

/** Signs [username] in at the stub server and keeps the answer as LoginActivity does (prefs "user" and "token"). */
fun signIn(context: android.content.Context, username: String, password: String): String {
    val base = System.getProperty("gamebooster.games.url")
    val body = okhttp3.FormBody.Builder().add("username", username).add("password", password).build()
    val request = okhttp3.Request.Builder().url(base + "oauth_api/token/").post(body).build()
    val answer = okhttp3.OkHttpClient().newCall(request).execute().use { it.body!!.string() }
    val user = com.google.gson.JsonParser.parseString(answer).asJsonObject.getAsJsonObject("data")
    val token = user.get("oauth_token").asString
    android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putString("user", user.toString()).putString("token", token).commit()
    return token
}

/** The texts of the text views under [view]. */
fun texts(view: android.view.View): List<String> = when (view) {
    is android.widget.TextView -> listOf(view.text.toString())
    is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
