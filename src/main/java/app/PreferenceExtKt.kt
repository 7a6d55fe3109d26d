/*
 * A key-removal helper that applies without blocking, plus a global lateinit preferences holder
 * that must be assigned before it is read.
 */
package app

import android.content.SharedPreferences

fun SharedPreferences.removePreference(preferenceKey: String) {
    edit().remove(preferenceKey).apply()
}

lateinit var prefs: SharedPreferences
