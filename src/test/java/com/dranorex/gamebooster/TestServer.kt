/*
 * Starts one stub server for the test process and points every back-end setting of the app at it:
 * the system properties for the games, license, VPN, store and ping hosts, and the two API
 * clients, whose cached Retrofit instances would otherwise keep an older base URL. start() may be
 * called for every test; the server is made only once, while the settings and resets are applied
 * on each call.
 */
package com.dranorex.gamebooster

import app.network.ApiClient
import app.network.GameApiClient
import stubserver.StubServer

/**
 * Starts the stub server (stubs/server) once and points the app's back-end settings at it. GameApiClient caches
 * the games host's client and ApiClient reads its base URL once, so both are reset here to pick up the server.
 */
object TestServer {
    /**
     * Kept for the life of the process, so every test class talks to the same server.
     */
    private var server: StubServer? = null

    @JvmStatic
    @Synchronized
    fun start(): StubServer {
        // Port 0 is passed and the real port is read back through port(), so the URLs below use
        // whatever port the server got.
        val s = server ?: StubServer.start(0).also { server = it }
        val base = "http://127.0.0.1:${s.port()}/"
        System.setProperty("gamebooster.games.url", base)
        System.setProperty("gamebooster.license.url", base)
        System.setProperty("gamebooster.vpn.url", base + "api/")
        System.setProperty("gamebooster.store.url", base)
        System.setProperty("gamebooster.ping.host", "127.0.0.1")
        GameApiClient.INSTANCE.retrofit = null
        ApiClient.baseUrl = base + "api/"
        // Cleared by reflection so that the next call builds a client from the new baseUrl.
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
        // PLATFORM is a static final field, which Field.set refuses to change, so the write goes
        // through Unsafe at the field's static base and offset.
        val unsafe = sun.misc.Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as sun.misc.Unsafe
        @Suppress("DEPRECATION")
        unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), android)
    }
}
