/*
 * Shows the app's two dialog kinds on a FragmentActivity and reads their views through
 * ShadowDialog. FancyGifDialog.Builder fills a title, an HTML message and two buttons, each
 * visible only when its listener is set. LoadingDialogFragment shows an indicator that a volume
 * key leaves open and Back closes. Clicks are made with performClick, and idle lets the fragment
 * and dismiss work run before the checks.
 */
package com.dranorex.gamebooster.parts

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.FancyGifDialog
import app.ui.LoadingDialogFragment
import com.dranorex.gamebooster.R
import com.dranorex.gamebooster.idle
import com.wang.avi.AVLoadingIndicatorView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PartsDialogsTest {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    // Title, HTML message, a button only where a listener is set, its colour; the listener runs before dismiss.
    @Test
    fun fancyGifDialogShowsItsTextsAndButtons() {
        // Stays null unless the positive listener runs; it records whether the dialog was still
        // showing at that moment.
        var shownWhenClicked: Boolean? = null
        val builder = FancyGifDialog.Builder(activity)
            .setTitle("Limit reached")
            .setMessage("Upgrade to <b>VIP</b>")
            .setPositiveText("Upgrade")
            .setPositiveColor("#FF0000")
            .setNegativeText("Later")
        // The listener is attached after the chain because it reads builder.dialog, so the builder
        // must exist first.
        builder.setPositiveListener { shownWhenClicked = builder.dialog.isShowing }
        builder.show()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Limit reached", dialog.findViewById<TextView>(R.id.title).text.toString())
        // The message is rendered from HTML, so the b tags become a bold StyleSpan over "VIP"
        // instead of text.
        val message = dialog.findViewById<TextView>(R.id.message).text as Spanned
        assertEquals("Upgrade to VIP", message.toString())
        val bold = message.getSpans(0, message.length, StyleSpan::class.java).single()
        assertEquals(Typeface.BOLD, bold.style)
        assertEquals("VIP", message.subSequence(message.getSpanStart(bold), message.getSpanEnd(bold)).toString())
        val positive = dialog.findViewById<Button>(R.id.positiveBtn)
        assertEquals("Upgrade", positive.text.toString())
        // "#FF0000" is parsed into the button background's colour, which equals Color.RED.
        assertEquals(Color.RED, (positive.background as GradientDrawable).color!!.defaultColor)
        // Negative text was set but no negative listener, so the button stays hidden.
        assertEquals(View.GONE, dialog.findViewById<Button>(R.id.negativeBtn).visibility)
        assertEquals(View.VISIBLE, positive.visibility)
        positive.performClick()
        // true shows the listener ran while the dialog was still showing, that is, before the
        // dismiss.
        assertEquals(true, shownWhenClicked)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun fancyGifDialogDismissClosesTheShownDialog() {
        var clicked = false
        val builder = FancyGifDialog.Builder(activity).setTitle("Error").setMessage("Failed")
            .setNegativeListener { clicked = true }
        // Dismiss before show must not throw.
        builder.dismiss()
        builder.show()
        assertEquals(View.VISIBLE, builder.dialog.findViewById<Button>(R.id.negativeBtn).visibility)
        // Here only the negative listener is set, so the visibility of the two buttons is the
        // reverse of the test above.
        assertEquals(View.GONE, builder.dialog.findViewById<Button>(R.id.positiveBtn).visibility)
        builder.dismiss()
        assertFalse(builder.dialog.isShowing)
        // Dismissing through the builder does not call the negative listener.
        assertFalse(clicked)
    }

    // The loading dialog shows its indicator, is not cancelable, and Back dismisses it.
    @Test
    fun loadingDialogShowsItsIndicatorAndBackDismissesIt() {
        val fragment = LoadingDialogFragment()
        fragment.show(activity.supportFragmentManager, "LoadingDialog")
        idle()
        val dialog = fragment.requireDialog()
        assertTrue(dialog.isShowing)
        assertFalse(fragment.isCancelable)
        assertEquals(View.VISIBLE, dialog.findViewById<AVLoadingIndicatorView>(R.id.prbLoading).visibility)
        // A key other than Back leaves the dialog showing even though it reaches the dialog.
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
        assertTrue(dialog.isShowing)
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        // Lets the fragment's dismissal run before the check.
        idle()
        assertFalse(dialog.isShowing)
    }
}
