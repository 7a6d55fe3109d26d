package com.dranorex.gamebooster.ui.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.BatteryManager

class BatInfoReceiver : BroadcastReceiver() {
    // Raw value from the battery broadcast, in tenths of a degree
    private var temperature = 0
    /**
     * Integer division drops the tenths: a raw 357 gives 35. A broadcast lacking the extra stores
     * 0.
     */
    fun getTemperature(): Int {
        return temperature / 10
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        intent?.let {
            temperature = it.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)
        }
    }
}
