package com.dranorex.gamebooster

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class ConfigBroadcast : BroadcastReceiver() {
    /**
     * Returns at once, well within the short time the system allows onReceive.
     */
    override fun onReceive(context: Context, intent: Intent) {
        // No action is taken on receive.
    }
}
