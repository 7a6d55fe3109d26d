/*
 * Builds the spinner date picker dialog and checks the date it starts on and what OK and Cancel
 * report. It also checks how the builder rejects a missing context or an empty range, and how
 * DateFormatParser turns a locale pattern into the order of the day, month and year fields. Months
 * are zero-based as in DatePicker. The listener stores its result in picked, which stays null when
 * nothing is reported.
 */
package com.dranorex.gamebooster.parts

import android.app.Activity
import android.content.DialogInterface
import com.dranorex.gamebooster.idle
import datepicker.DateFormatParser
import datepicker.DatePickerDialog
import datepicker.SpinnerDatePickerBuilder
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PartsDatePickerTest {
    /**
     * JUnit makes a new instance per test, so each test gets a fresh activity and picked starts
     * null.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private var picked: List<Int>? = null

    // Built as LoginFragment builds its birthday picker.
    private fun builder() = SpinnerDatePickerBuilder()
        .setContext(activity)
        .setThemeResId(androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog)
        .setOnDateSetListener { _, year, month, day -> picked = listOf(year, month, day) }
        .setDefaultDate(2017, 1, 1)
        .setMaxDate(2020, 1, 1)
        .setMinDate(1959, 1, 1)

    /**
     * idle runs the work the button click posts to the main looper, such as the listener and the
     * dismissal.
     */
    private fun click(dialog: DatePickerDialog, which: Int) {
        dialog.getButton(which).performClick()
        idle()
    }

    // The dialog shows the default date and OK reports the picked date.
    @Test
    fun okReportsThePickedDate() {
        val dialog = builder().build()
        dialog.show()
        assertEquals(listOf(2017, 1, 1), with(dialog.datePicker) { listOf(year, month, dayOfMonth) })
        // updateDate changes only the picker; the date reaches picked only through the OK button.
        dialog.datePicker.updateDate(1990, 6, 15)
        click(dialog, DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf(1990, 6, 15), picked)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun defaultOutsideTheRangeIsHeldInsideAndCancelReportsNothing() {
        // 2030 is past the max date 2020-1-1, so the picker is held at the max.
        val dialog = builder().setDefaultDate(2030, 0, 1).build()
        dialog.show()
        assertEquals(listOf(2020, 1, 1), with(dialog.datePicker) { listOf(year, month, dayOfMonth) })
        click(dialog, DialogInterface.BUTTON_NEGATIVE)
        assertNull(picked)
    }

    @Test
    fun builderChecksContextAndRange() {
        assertThrows("Context must not be null") { SpinnerDatePickerBuilder().build() }
        // A max equal to the min counts as not after it, so an empty range is rejected.
        assertThrows("Max date is not after Min date") { builder().setMaxDate(1959, 1, 1).build() }
    }

    @Test
    fun parsePatternOrdersFieldsAndRejectsBadPatterns() {
        assertArrayEquals(charArrayOf('d', 'M', 'y'), DateFormatParser.parsePattern("dd.MM.yyyy"))
        assertArrayEquals(charArrayOf('M', 'd', 'y'), DateFormatParser.parsePattern("MMM d, y"))
        // Era G and the quoted "de" are skipped, LLLL counts as the month, and '' is an escaped
        // quote, not an open one.
        assertArrayEquals(charArrayOf('y', 'M', 'd'), DateFormatParser.parsePattern("G y 'de' LLLL d ''"))
        assertArrayEquals(charArrayOf('d', 'M', 'y'), DateFormatParser.parsePattern("d 'de'M y"))
        // A pattern without a day leaves the third slot as the zero char.
        assertArrayEquals(charArrayOf('y', 'M', '\u0000'), DateFormatParser.parsePattern("yyyy/MM"))
        assertThrows("Bad pattern character 'E' in EEE d") { DateFormatParser.parsePattern("EEE d") }
        assertThrows("Bad quoting in d 'of M") { DateFormatParser.parsePattern("d 'of M") }
    }

    /**
     * Only IllegalArgumentException is caught, and its message must match exactly; any other
     * exception propagates, and a block that throws nothing fails through the AssertionError after
     * the try.
     */
    private fun assertThrows(message: String, block: () -> Unit) {
        try {
            block()
        } catch (e: IllegalArgumentException) {
            assertEquals(message, e.message)
            return
        }
        throw AssertionError("expected IllegalArgumentException: $message")
    }
}
