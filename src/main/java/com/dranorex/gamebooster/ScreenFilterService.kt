/*
 * Draws a full-screen colour tint over other apps until the service is destroyed. Each start
 * command passes a colour string. The first start adds the overlay window, and later starts only
 * redraw it in the new colour. Destroying the service removes the window if it is attached.
 */
package com.dranorex.gamebooster

import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PixelFormat
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.view.View
import android.view.WindowManager

class ScreenFilterService : Service() {

    /**
     * The parent is non-null only while the view is attached to the window manager, so both the
     * add and the remove checks depend on it.
     */
    private var overlayView: ColorOverlayView? = null
    private lateinit var windowManager: WindowManager
    private lateinit var overlayParams: WindowManager.LayoutParams

    private val binder = LocalBinder()

    inner class LocalBinder : Binder()

    /**
     * The binder exposes no methods, so binding only keeps a connection to the service.
     */
    override fun onBind(intent: Intent?): IBinder = binder

    override fun onCreate() {
        overlayView = ColorOverlayView(this)
        val overlayType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        else
            WindowManager.LayoutParams.TYPE_TOAST
        // As on the RunConfigService overlay, FLAG_NOT_TOUCHABLE lets every touch pass through to
        // the windows behind it.
        val flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        overlayParams = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
            overlayType, flags, PixelFormat.TRANSLUCENT
        )
        windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        super.onCreate()
    }

    override fun onDestroy() {
        // Only a view that onStartCommand added is removed.
        super.onDestroy()
        if (overlayView?.parent != null) (getSystemService(WINDOW_SERVICE) as WindowManager).removeView(overlayView)
        // Clearing the view after removal means that any later start command in this instance
        // reaches neither addView nor invalidate.
        overlayView = null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            intent?.let {
                // A missing extra becomes an empty string, which Color.parseColor rejects when the
                // view draws.
                val colors = it.getStringExtra("colors") ?: ""
                overlayView?.setColor(colors)
                // The first start adds the view; a later one only redraws it in the new colour. A
                // failed add is caught and stops the service.
                if (overlayView?.parent == null) windowManager.addView(overlayView, overlayParams) else overlayView?.invalidate()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            stopSelf()
        }
        // Service's default result asks the system to restart the service if it is killed, and it
        // then starts again with a null intent, which adds nothing.
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * The view fills its whole canvas with the parsed colour, so an alpha such as "#40FF0000"
     * gives a light red tint over the app behind it.
     */
    inner class ColorOverlayView(context: Context) : View(context) {

        private var color: String = ""
        val paint = Paint()
        init { paint.textSize = 100f; paint.setARGB(200, 10, 10, 10) }

        fun setColor(mColor: String) { color = mColor }
        override fun onAttachedToWindow() { super.onAttachedToWindow() }
        override fun onDetachedFromWindow() { super.onDetachedFromWindow() }
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            canvas.drawColor(Color.parseColor(color))
        }
    }
}
