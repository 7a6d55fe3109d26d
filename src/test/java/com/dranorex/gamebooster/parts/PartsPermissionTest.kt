/*
 * Runs RxPermission requests through the TedPermission screen under Robolectric. A request starts
 * TedPermissionActivity with its texts as intent extras, the test builds the screen from that
 * intent, and the result comes out of the stream that request2 returns. Results carry isGranted
 * and, when denied, the list of denied permissions. Bad setup is reported as an
 * IllegalArgumentException. Below API 23 the request is granted without a screen.
 */
package com.dranorex.gamebooster.parts

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import app.permission.StringResources
import app.permission.rx.RxPermission
import com.dranorex.gamebooster.R
import com.dranorex.gamebooster.app
import com.dranorex.gamebooster.idle
import com.gun0912.tedpermission.TedPermissionActivity
import com.gun0912.tedpermission.provider.TedPermissionProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class PartsPermissionTest {
    // A device creates the manifest's providers at process start; Robolectric only on first use, so do the host's part.
    @Before
    fun startProviders() {
        // The authority is built from the application's package name, so it follows the test app's
        // package.
        Robolectric.setupContentProvider(TedPermissionProvider::class.java, "${app.packageName}.tedpermissionprovider")
    }

    /**
     * Takes, and removes, the next intent the application started, checks that it targets
     * TedPermissionActivity and builds that activity from it; idle lets the screen's posted work
     * run.
     */
    private fun startPermissionScreen(): TedPermissionActivity {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(TedPermissionActivity::class.java.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(TedPermissionActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    // A granted permission comes back granted through the permission screen, with the rationale and fixed texts.
    @Test
    fun grantedPermissionGivesAGrantedResult() {
        // Granting in the shadow first lets the screen finish without asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val result = RxPermission.create()
            .setRationaleTitle(R.string.app_name)
            .setRationaleMessage("Needed to scan")
            .setPermissions(Manifest.permission.CAMERA)
            .request2().test()
        // peek leaves the intent queued for startPermissionScreen to take.
        val intent = shadowOf(app).peekNextStartedActivity()
        assertEquals(app.getText(R.string.app_name), intent.getCharSequenceExtra("rationale_title"))
        // Close and Confirm are never set on the builder, so these extras hold the fixed default
        // texts.
        assertEquals("Close", intent.getCharSequenceExtra("denied_dialog_close_text").toString())
        assertEquals("Confirm", intent.getCharSequenceExtra("rationale_confirm_text").toString())
        assertEquals("Setting", app.getString(StringResources.tedpermission_setting))
        // The screen finishes at once because the permission is already granted.
        assertTrue(startPermissionScreen().isFinishing)
        val granted = result.values().single()
        assertTrue(granted.isGranted)
        // A granted result carries no permission list.
        assertNull(granted.permissions)
    }

    @Test
    fun deniedPermissionGivesTheDeniedList() {
        val result = RxPermission.create().setPermissions(Manifest.permission.CAMERA).request2().test()
        val activity = startPermissionScreen()
        // Nothing is emitted while the screen waits for the answer.
        result.assertNoValues()
        // The denial is fed in by hand as the answer to the screen's request.
        activity.onRequestPermissionsResult(10, arrayOf(Manifest.permission.CAMERA),
            intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        val denied = result.values()[0]
        assertFalse(denied.isGranted)
        assertEquals(listOf(Manifest.permission.CAMERA), denied.permissions)
    }

    @Test
    fun missingPermissionsOrListenerFail() {
        // Without setPermissions, the error comes through the stream with this exact message
        // instead of being thrown.
        RxPermission.create().request2().test()
            .assertError { it is IllegalArgumentException && it.message == "You must setPermissions() on TedPermission" }
        // An empty setPermissions() call fails the same way.
        RxPermission.create().setPermissions().request2().test().assertError(IllegalArgumentException::class.java)
        try {
            // The listener-based request() throws directly instead of emitting an error.
            RxPermission.create().setPermissions(Manifest.permission.CAMERA).request()
            throw AssertionError("request() without a listener must throw")
        } catch (e: IllegalArgumentException) {
            assertEquals("You must setPermissionListener() on TedPermission", e.message)
        }
        // None of the failed requests started the permission screen.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun belowMarshmallowIsGrantedWithoutAScreen() {
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is a static field, so reflection sets it to API 22 here and the finally block
        // restores it for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1)
        try {
            val result = RxPermission.create().setPermissions(Manifest.permission.CAMERA).request2().test()
            assertTrue(result.values()[0].isGranted)
            // No screen is started on API 22; the result is granted at once.
            assertNull(shadowOf(app).nextStartedActivity)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }
}
