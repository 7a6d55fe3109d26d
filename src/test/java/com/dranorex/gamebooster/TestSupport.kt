/*
 * Helpers for the Robolectric tests: reading the app and its default preferences, driving the main
 * looper, waiting for real background work, walking view trees, draining the intents an activity
 * started, ending a pull-to-refresh and signing in. They share no state of their own; everything
 * they read or change lives in Robolectric's shadows, the preferences or the stub server.
 */
package com.dranorex.gamebooster

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonParser
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

// What the tests share: the app under test and its preferences, the main looper, the view tree, the screens an
// activity started, a swipe to refresh and a signed-in session at the stub server (TestServer).

val app: Application get() = RuntimeEnvironment.getApplication()

/** The app's default preferences, where it keeps the session, the purchase flag and the intro state. */
val prefs: SharedPreferences get() = PreferenceManager.getDefaultSharedPreferences(app)

/** Runs the main looper's due tasks. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Runs the main looper until [done] holds while the app's background work (threads, calls to the stub server)
 * goes on; with [step] the looper's clock moves on that much each round. Fails after 15 s.
 */
fun awaitMain(what: String, step: Duration = Duration.ZERO, done: () -> Boolean) {
    // The deadline is on the wall clock, not the looper's, because the work being awaited runs on
    // real threads.
    val end = System.currentTimeMillis() + 15_000
    while (true) {
        // With the default zero step this only runs tasks that are already due; a positive step
        // also fires delayed ones, so the app's timed pauses pass within a few rounds.
        shadowOf(Looper.getMainLooper()).idleFor(step)
        if (done()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for: $what")
        // The short sleep gives background threads real time to work before the next check.
        Thread.sleep(20)
    }
}

/** [view] and every view under it. */
fun views(view: View): List<View> =
    listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

/** The texts of the text views under [view]. */
fun texts(view: View): List<String> = views(view).filterIsInstance<TextView>().map { it.text.toString() }

/** Activities started from [activity], leaving out the permission requests Robolectric records as started activities. */
fun started(activity: Activity): List<Intent> = generateSequence { shadowOf(activity).nextStartedActivity }
    .filter { it.action != PackageManager.ACTION_REQUEST_PERMISSIONS }.toList()

/**
 * A swipe on [layout] as it ends: the spinner shows and the app's refresh listener is told. Robolectric drives no
 * drag gesture, so the listener the app set is called from the layout's field.
 */
fun swipeToRefresh(layout: SwipeRefreshLayout) {
    // Set first so the spinner is already on when the listener runs, as it would be after a real
    // drag.
    layout.isRefreshing = true
    (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        .get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
}

/** Signs [username] in at the stub server and keeps the answer as LoginActivity does (prefs "user" and "token"). */
fun signIn(username: String, password: String) {
    // This reads the property that TestServer.start sets, so the server must have been started
    // before the call.
    val base = System.getProperty("gamebooster.games.url")
    val body = FormBody.Builder().add("username", username).add("password", password).build()
    val request = Request.Builder().url(base + "oauth_api/token/").post(body).build()
    // This is a blocking call on the test thread, so the session exists before signIn returns.
    val answer = OkHttpClient().newCall(request).execute().use { it.body!!.string() }
    val user = JsonParser.parseString(answer).asJsonObject.getAsJsonObject("data")
    // commit writes synchronously, so an activity built right after this already finds the
    // session.
    prefs.edit().putString("user", user.toString()).putString("token", user.get("oauth_token").asString).commit()
}
