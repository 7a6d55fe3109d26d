/*
 * Stores the purchase flag in the default shared preferences under ipa_success and reads it back
 * with false as the default. Each set also updates VipManager and posts EventPurchaseSuccess on
 * the default EventBus.
 */
package app.purchase

import android.content.Context
import android.preference.PreferenceManager
import app.VipManager
import com.dranorex.gamebooster.data.EventPurchaseSuccess
import org.greenrobot.eventbus.EventBus

class PurchaseManager {
    companion object {
        @JvmStatic
        val instance: PurchaseManager = PurchaseManager()
    }

    fun isIpaSuccess(context: Context): Boolean {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        return preferences.getBoolean("ipa_success", false)
    }

    fun setIpaSuccess(context: Context, success: Boolean) {
        VipManager.getInstance().setVip(success)
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = preferences.edit()
        editor.putBoolean("ipa_success", success)
        editor.apply()
        // Posted for both true and false, so subscribers have to check the flag rather than assume
        // the purchase succeeded.
        EventBus.getDefault().post(EventPurchaseSuccess())
    }
}
