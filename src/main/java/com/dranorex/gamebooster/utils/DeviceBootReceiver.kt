/*
 * Arms the order recheck alarm again after a reboot. Every other action is ignored, so only
 * ACTION_BOOT_COMPLETED reaches AlarmScheduler.schedule.
 */
package com.dranorex.gamebooster.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.call.monitor.AlarmScheduler

/**
 * Alarms do not survive a reboot. AlarmScheduler enables this receiver only while an order waits,
 * so after boot it arms the alarm again.
 */
class DeviceBootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == Intent.ACTION_BOOT_COMPLETED) {
            AlarmScheduler(context).schedule()
        }
    }
}
