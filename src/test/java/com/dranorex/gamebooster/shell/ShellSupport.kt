package com.dranorex.gamebooster.shell

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf

internal fun idle() = shadowOf(Looper.getMainLooper()).idle()

internal fun views(v: View): List<View> =
    listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

internal fun texts(v: View): List<String> = views(v).filterIsInstance<TextView>().map { it.text.toString() }

/** Activities started from [a], leaving out the permission requests Robolectric records as started activities. */
internal fun started(a: Activity): List<Intent> = generateSequence { shadowOf(a).nextStartedActivity }
    .filter { it.action != PackageManager.ACTION_REQUEST_PERMISSIONS }.toList()
