/*
 * Covers smaller pieces one at a time: a SavedStateOwner found through the view tree, the
 * coroutine service providers that supply the main dispatcher and an exception handler, and
 * ItemAdapter's listener forwarding. It also covers the native ad view's visibility, the battery
 * receiver's temperature and whether ConfigBroadcast is exported. The tests share only the
 * VipManager singleton, which the ad test sets and restores. idle drains queued main-looper work
 * before results are checked, as the dispatcher test shows.
 */
package com.dranorex.gamebooster.parts

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.savedstate.findViewTreeSavedStateRegistryOwner
import app.VipManager
import app.list.adapter.ItemAdapter
import app.list.adapter.ListItem
import com.dranorex.gamebooster.ConfigBroadcast
import com.dranorex.gamebooster.ads.CustomNativeAds
import com.dranorex.gamebooster.ads.TemplateView
import com.dranorex.gamebooster.app
import com.dranorex.gamebooster.idle
import com.dranorex.gamebooster.ui.home.BatInfoReceiver
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.internal.MainDispatcherFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import savedstate.owner.SavedStateOwner
import savedstate.owner.setSavedStateOwner
import unnamed.ServiceProviders

@RunWith(RobolectricTestRunner::class)
class PartsSmallTest {
    /**
     * An activity that is also a SavedStateOwner, so setSavedStateOwner can take it.
     */
    class OwnerActivity : FragmentActivity(), SavedStateOwner

    // The owner set on a view is the one androidx's view-tree lookup finds from a child.
    @Test
    fun savedStateOwnerIsFoundThroughTheViewTree() {
        val activity = Robolectric.buildActivity(OwnerActivity::class.java).setup().get()
        val parent = FrameLayout(activity)
        val child = View(activity)
        parent.addView(child)
        // The owner is set only on the parent, so the child's lookup must climb the view tree to
        // reach it.
        parent.setSavedStateOwner(activity)
        assertSame(activity, child.findViewTreeSavedStateRegistryOwner())
    }

    @OptIn(InternalCoroutinesApi::class)
    @Test
    fun serviceProvidersGiveTheMainDispatcherAndTheExceptionHandler() {
        // The loaders return iterators, and exactly one dispatcher factory and one exception
        // handler are expected.
        val factories = ServiceProviders.loadDispatcherFactories()
        val dispatcher = (factories.next() as MainDispatcherFactory).createDispatcher(emptyList())
        assertFalse(factories.hasNext())
        var ran = false
        (dispatcher as MainCoroutineDispatcher).dispatch(EmptyCoroutineContext, Runnable { ran = true })
        // dispatch only queues the block on the main looper, so it has not run until idle drains
        // it.
        assertFalse(ran)
        idle()
        assertTrue(ran)
        val handlers = ServiceProviders.loadExceptionHandlers()
        assertTrue(handlers.next() is CoroutineExceptionHandler)
        assertFalse(handlers.hasNext())
        try {
            // The handler iterator refuses remove with UnsupportedOperationException; the
            // AssertionError is not that type, so it escapes the catch.
            handlers.remove()
            throw AssertionError("remove() must be refused")
        } catch (expected: UnsupportedOperationException) {
        }
    }

    /**
     * A minimal ListItem carrying a name the test can record.
     */
    class Item(val name: String) : ListItem

    @Test
    fun itemAdapterForwardsItemsInOrderOnlyToAListener() {
        val adapter = object : ItemAdapter<Item>() {}
        // Items added before any listener is set are dropped, so "lost" never reaches seen.
        adapter.addAll(listOf(Item("lost")))
        val seen = mutableListOf<String>()
        // setListener returns the adapter, so addAll chains on it and forwards a then b in order.
        adapter.setListener { seen.add(it.name) }.addAll(listOf(Item("a"), Item("b")))
        // A null list is accepted and forwards nothing.
        adapter.addAll(null)
        assertEquals(listOf("a", "b"), seen)
        // order stays at -1, its starting value here.
        assertEquals(-1, adapter.order)
    }

    @Test
    fun nativeAdViewsStayHiddenWithoutAnAdOrForVip() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val ads = CustomNativeAds(activity, null)
        // The view builds its TemplateView child in the constructor, before any ad is loaded.
        assertTrue(ads.getChildAt(0) is TemplateView)
        activity.setContentView(ads)
        idle()
        // Without an ad, the view is hidden once it is attached and laid out.
        assertEquals(View.GONE, ads.visibility)
        ads.setTypeAds(1)
        // Changing the ad type keeps a single child.
        assertEquals(1, ads.childCount)
        VipManager.getInstance().setVip(true)
        try {
            // With VIP on, a freshly built view is hidden from the start.
            assertEquals(View.GONE, CustomNativeAds(activity, null).visibility)
        } finally {
            VipManager.getInstance().setVip(false)
        }
        // Replacing the content view detaches the ad view before the test ends.
        activity.setContentView(View(activity))
    }

    @Test
    fun batteryBroadcastGivesWholeDegreesAndConfigBroadcastIsPrivate() {
        val receiver = BatInfoReceiver()
        app.registerReceiver(receiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        // The temperature extra is in tenths of a degree: 357 is 35.7, and the receiver reports
        // 35, the whole degrees.
        app.sendBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 357))
        idle()
        assertEquals(35, receiver.getTemperature())
        // A battery broadcast without the extra gives 0.
        app.sendBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED))
        idle()
        assertEquals(0, receiver.getTemperature())
        app.unregisterReceiver(receiver)

        val info = app.packageManager.getReceiverInfo(ComponentName(app, ConfigBroadcast::class.java), 0)
        // exported false keeps the receiver from being reached by other apps' components.
        assertFalse(info.exported)
    }
}
