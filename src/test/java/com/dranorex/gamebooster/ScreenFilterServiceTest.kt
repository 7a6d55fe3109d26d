/*
 * Checks ScreenFilterService's overlay through the window manager shadow: its window type and
 * flags, the colour it paints, a recolour on a second start and its removal on destroy. The colour
 * is checked by drawing the overlay into a Canvas and reading Robolectric's text record of the
 * draw calls, which the LEGACY graphics mode provides.
 */
package com.dranorex.gamebooster

import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.view.WindowManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class ScreenFilterServiceTest {
    private fun overlays() = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views
    /**
     * The colour travels as a string in the "colors" extra; the service gets it as start id 1.
     */
    private fun start(colour: String) = Robolectric.buildService(ScreenFilterService::class.java,
        Intent(app, ScreenFilterService::class.java).putExtra("colors", colour)).create().startCommand(0, 1)

    // A start shows a full-screen overlay that touches pass through, painted in the colour of its "colors" extra;
    // destroy takes it down.
    @Test
    fun overlayIsPaintedInTheColourOfTheExtra() {
        val controller = start("#1A27ae60")
        val overlay = overlays().single()
        val params = overlay.layoutParams as WindowManager.LayoutParams
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type)
        // A set FLAG_NOT_TOUCHABLE bit means touches go to the windows beneath.
        assertTrue(params.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE != 0)
        val canvas = Canvas()
        overlay.draw(canvas)
        // The record holds "draw color" followed by the int colour, so parseColor yields the same
        // int for the comparison.
        assertTrue(shadowOf(canvas).description.contains("draw color " + Color.parseColor("#1A27ae60")))
        controller.destroy()
        assertTrue(overlays().isEmpty())
    }

    // A malformed colour is taken at the start and fails only when the overlay is drawn; a second start recolours the
    // overlay; a service that showed no overlay is destroyed without one to take down.
    @Test
    fun malformedColourFailsAtDrawAndARestartRecolours() {
        // "#12345" has five hex digits, which Color.parseColor rejects, since it takes six or
        // eight after the #; the start still succeeds and the throw comes only at draw.
        val controller = start("#12345")
        assertThrows(IllegalArgumentException::class.java) { overlays().single().draw(Canvas()) }
        controller.withIntent(Intent(app, ScreenFilterService::class.java).putExtra("colors", "#1A2980b9")).startCommand(0, 2)
        // The second start recolours the overlay and leaves the service running.
        assertFalse(shadowOf(controller.get()).isStoppedBySelf)
        val canvas = Canvas()
        // single() also shows that no second overlay was added.
        overlays().single().draw(canvas)
        assertTrue(shadowOf(canvas).description.contains("draw color " + Color.parseColor("#1A2980b9")))
        controller.destroy()
        // This service is never started, so it adds no overlay, and its destroy must not fail.
        Robolectric.buildService(ScreenFilterService::class.java).create().destroy()
    }
}
