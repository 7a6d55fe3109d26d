/*
 * Checks the app's small stores and the purchase path. PurchaseManager records a purchase, which
 * makes VipManager report VIP and posts EventPurchaseSuccess on the default EventBus.
 * GameListCache, TransListCache and ListConfigCache keep lists in preferences. The caches are
 * singletons, so each test empties or resets what it changes. The game cache and the transaction
 * cache read the same not-game list, and a malformed stored value is handled differently by each.
 */
package com.dranorex.gamebooster.parts

import app.IntegrationPrefs
import app.VipManager
import app.purchase.PurchaseManager
import com.dranorex.gamebooster.app
import com.dranorex.gamebooster.data.EventPurchaseSuccess
import com.dranorex.gamebooster.data.Game
import com.dranorex.gamebooster.data.GameListCache
import com.dranorex.gamebooster.data.ListConfigCache
import com.dranorex.gamebooster.data.TransListCache
import com.dranorex.gamebooster.data.model.GameConfig
import com.dranorex.gamebooster.data.model.Transsaction
import com.dranorex.gamebooster.prefs
import com.google.gson.JsonSyntaxException
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PartsCachesTest {
    /**
     * Filled by onEvent only while this test object is registered with EventBus.
     */
    private val events = mutableListOf<EventPurchaseSuccess>()

    /**
     * With the default posting thread mode, EventBus calls this during post, so events can be
     * counted right after setIpaSuccess returns.
     */
    @Subscribe
    fun onEvent(event: EventPurchaseSuccess) {
        events.add(event)
    }

    // A recorded purchase makes the user VIP, sets the flag and tells the screens.
    @Test
    fun purchaseSuccessSetsVipAndPostsTheEvent() {
        val prefs = IntegrationPrefs.getInstance()
        // Calling initialize after getInstance must keep the same instance, not replace it.
        IntegrationPrefs.initialize(app.createPackageContext(app.packageName, 0))
        assertSame(prefs, IntegrationPrefs.getInstance())
        // The purchase flag starts false, so the later true comes from this call.
        assertFalse(PurchaseManager.instance.isIpaSuccess(app))
        EventBus.getDefault().register(this)
        try {
            PurchaseManager.instance.setIpaSuccess(app, true)
            assertTrue(PurchaseManager.instance.isIpaSuccess(app))
            assertTrue(VipManager.getInstance().isVip())
            assertEquals(1, events.size)
        } finally {
            EventBus.getDefault().unregister(this)
            // Resets the flag so the VIP state set here does not carry into other tests through
            // the singletons.
            PurchaseManager.instance.setIpaSuccess(app, false)
        }
    }

    @Test
    fun gameListCacheRules() {
        val cache = GameListCache.instance
        cache.insertGame(Game("A", "a", size = "1 MB"))
        cache.insertGame(Game("B", "b"))
        // A second game with package "a" is ignored: the first entry keeps its name and "1 MB".
        cache.insertGame(Game("A2", "a", size = "9 MB"))
        cache.insertGame(Game("C", "c"))
        // Removal matches on the package alone, since this Game carries no name.
        cache.removeGame(Game(appPackage = "b"))
        // C was inserted without a size and reads back as "0 MB".
        assertEquals(listOf("A" to "1 MB", "C" to "0 MB"), cache.getList().map { it.appName to it.size })
        cache.clear()
        assertEquals(0, cache.getList().size)

        cache.saveListNotGame("[\"x\"]")
        // The list overload appends to the stored list without dropping the repeated "x", and
        // TransListCache reads the same values.
        cache.saveListNotGame(arrayListOf("x", "y"))
        assertEquals(listOf("x", "x", "y"), TransListCache.instance.getListNotGame())
        cache.saveListNotGame("not json")
        // A stored value that is not JSON reads back as an empty list, not an exception.
        assertEquals(0, cache.getListNotGame().size)
    }

    /**
     * Builds a transaction with just the two fields the cache compares and shows.
     */
    private fun trans(orderId: String, product: String) = Transsaction().apply { this.orderId = orderId; productId = product }

    @Test
    fun transListCacheKeepsOneTransactionPerOrderAndFailsOnBadJson() {
        val cache = TransListCache.instance
        cache.insertTransaction(trans("o1", "month"))
        cache.insertTransaction(trans("o2", "year"))
        // A second transaction for order "o1" is ignored, so "month" stays.
        cache.insertTransaction(trans("o1", "year"))
        // Removal matches on the order id, whatever the product.
        cache.removeTransaction(trans("o2", ""))
        assertEquals(listOf("o1" to "month"), cache.getList().map { it.orderId to it.productId })
        cache.replaceList(arrayListOf())
        assertEquals(0, cache.getList().size)
        // Writes unparseable JSON straight under the cache's key; commit saves it at once, before
        // the read below.
        prefs.edit().putString("list_trans_cache", "{").commit()
        try {
            cache.getList()
            // This AssertionError is not a JsonSyntaxException, so it escapes the catch and fails
            // the test.
            throw AssertionError("bad stored JSON must reach the caller")
        } catch (expected: JsonSyntaxException) {
        }
    }

    @Test
    fun listConfigCacheStoresOneConfigPerPackage() {
        val cache = ListConfigCache.getInstance()
        cache.addGameConfig("com.game", GameConfig(mSwitchAll = true))
        // A null package must be accepted without an exception and leaves the lookups below
        // unchanged.
        cache.addGameConfig(null, GameConfig())
        assertTrue(cache.getGameConfig("com.game")!!.mSwitchAll)
        assertNull(cache.getGameConfig("com.other"))
        cache.clear("com.game")
        assertNull(cache.getGameConfig("com.game"))
    }
}
