/*
 * Keeps one shared Firebase Analytics client, so init must run once before logEvent, because both
 * lateinit fields stay unset until then.
 */
package app

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

class Analytics private constructor() {
    lateinit var firebaseAnalytics: FirebaseAnalytics
    lateinit var context: Context

    fun init(context: Context) {
        this.context = context
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
    }

    /**
     * Passes the event straight to Firebase and adds nothing to the params.
     */
    fun logEvent(eventName: String, params: Bundle) {
        firebaseAnalytics.logEvent(eventName, params)
    }

    companion object {
        val INSTANCE  = Analytics()

        @JvmStatic
        fun getInstance(): Analytics {
            return INSTANCE
        }

    }
}
