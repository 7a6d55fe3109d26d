/*
 * Runs as a foreground service whose notification shows a summary of cached games. Each start
 * reads GameListCache and, if the list is non-empty, uses the optimize_game text with the game
 * count, else the touch_to_gamebox text. It posts the notification with startForeground under id
 * 9397, and onDestroy cancels that id and leaves the foreground state.
 */
package com.dranorex.gamebooster

import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import app.ui.NotificationHelper
import com.dranorex.gamebooster.data.GameListCache

class NotificationService : Service(){

    /**
     * Binding hands out this binder, which exposes no methods.
     */
    inner class LocalBinder: Binder()
    private val binder = LocalBinder()


    override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(9397)
        stopForeground(true)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val games = GameListCache.instance.getList()
        var description = getString(R.string.touch_to_gamebox)

        if(games.size > 0){
            description = getString(R.string.optimize_game,games.size)
        }
        // Reusing id 9397 means each later start replaces the existing notification rather than
        // adding one.
        startForeground(
            9397,
            NotificationHelper.buildBoostNotification(this,"Games Box",description)
        )
        return super.onStartCommand(intent, flags, startId)
    }


}
