/*
 * Drives the app's start-up path under Robolectric as a hand-run demonstration that prints results
 * and asserts nothing. It prepares the host and sets ActivityManager's memory figures before any
 * activity is built. It then follows each activity the app starts on top of the previous one, and
 * finally prints the front screen's visible texts and the RAM arc's percentage. The loop depends
 * on Robolectric's queue of started intents, which is emptied after each activity settles.
 */
package com.dranorex.gamebooster

import android.app.Activity
import android.app.ActivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.github.lzyzsd.circleprogress.ArcProgress
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start (README): does the host's part under Robolectric and no more. It starts App and the launcher
 * activity, lets the main looper run, opens each screen the app starts on top, and prints what the front
 * screen shows. First it provides /system/bin/ping (tools/provide-ping.sh), starts the stub server in-process
 * (TestServer), pointing the back-end settings at it, and gives ActivityManager this machine's RAM (/proc/meminfo:
 * MemTotal and MemAvailable, in bytes), which a device reports and Robolectric leaves at 0; the games page's RAM arc
 * then shows the share in use, which it prints. Not part of the test run (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        // The script runs only when the file is absent, so a second run reuses it; waitFor blocks
        // until the script ends, before the app is started.
        if (!java.io.File("/system/bin/ping").exists()) ProcessBuilder("bash", "tools/provide-ping.sh").inheritIO().start().waitFor()
        println("Stub server at http://127.0.0.1:${TestServer.start().port()}/")
        val app = RuntimeEnvironment.getApplication()
        // A line such as "MemTotal:  16000000 kB" becomes the entry "MemTotal" -> "16000000": the
        // text before the colon is the key and the first word after it is the value. The unit is
        // dropped, so the kB figure times 1024 gives bytes; getValue throws if a key is missing.
        val meminfo = java.io.File("/proc/meminfo").readLines().associate { it.substringBefore(':') to it.substringAfter(':').trim().substringBefore(' ') }
        shadowOf(app.getSystemService(ActivityManager::class.java)).setMemoryInfo(ActivityManager.MemoryInfo().apply {
            totalMem = meminfo.getValue("MemTotal").toLong() * 1024; availMem = meminfo.getValue("MemAvailable").toLong() * 1024 })
        // Starts from the launcher intent; each pass replaces it with the last intent for this
        // package that the previous activity started, and null ends the loop.
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var activity: Activity? = null
        var arc: ArcProgress? = null
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            // setup() runs create, start, post-create, resume and visible, so the activity has
            // done its starting work before its started intents are collected.
            activity = Robolectric.buildActivity(type, intent).setup().get()
            // Only MainActivity's arc is kept, so the final wait can still read it after other
            // screens have opened on top.
            if (activity is MainActivity) arc = activity.findViewById(R.id.arc_progress)
            idle()
            // Screens of this app open on top; a system screen (a permission request) is only named.
            val started = generateSequence { shadowOf(app).nextStartedActivity }.toList()
            started.filter { it.component?.packageName != app.packageName }.forEach { println("System screen asked: ${it.action}") }
            // When a screen starts several of this app's activities, only the last is followed, as
            // that one would be in front.
            intent = started.lastOrNull { it.component?.packageName == app.packageName }
        }
        println("Screen in front: ${activity!!.javaClass.name}")
        printTexts(activity.window.decorView)
        // The arc is read through awaitMain rather than at once, so a value posted later to the
        // main looper is still seen; a progress of 0 keeps it waiting.
        awaitMain("RAM arc") { arc!!.progress > 0 }
        println("Games page RAM arc: ${arc!!.progress}% in use")
    }

    private fun printTexts(view: View) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees are
        // skipped whole and only on-screen texts print.
        if (!view.isShown) return
        // Blank texts are skipped; TextView subclasses such as buttons print too.
        if (view is TextView && view.text.isNotBlank()) println("  ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
