/*
 * Rechecks a waiting subscription order each time its alarm fires. The saved user JSON gives the
 * user id, and the id builds the key that holds the pending order id in the default preferences.
 * With no user or no order, the alarm is cancelled. Otherwise the order goes to the games server
 * as a "recheck" with the saved "uuid". A VIP answer ends the wait: the order key is removed, the
 * purchase is marked as successful and the alarm is cancelled.
 */
package app.call.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dranorex.gamebooster.data.model.InfoPurchase;
import com.dranorex.gamebooster.data.model.User;
import com.google.gson.Gson;

import app.network.GameApiClient;
import app.purchase.PurchaseManager;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Fired by AlarmScheduler while a subscription order waits: asks the server about the stored
 * "<userId>_order_id" again and, once the user is VIP, clears the waiting order and the alarm.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Context appContext = context.getApplicationContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        String userString = preferences.getString("user", null);
        User user = userString == null ? null : new Gson().fromJson(userString, User.class);
        // With no saved user the key stays null and orderId becomes the empty string, which the
        // check below reads as nothing waiting.
        String orderIdKey = user == null ? null : user.getUserId() + "_order_id";
        String orderId = orderIdKey == null ? "" : preferences.getString(orderIdKey, "");
        // Nothing waits any more (logged out, or the order was cleared elsewhere).
        if (orderId == null || orderId.isEmpty()) {
            new AlarmScheduler(appContext).cancel();
            return;
        }
        InfoPurchase info = new InfoPurchase();
        info.setOrderId(orderId);
        info.setType("recheck");
        info.setImei(preferences.getString("uuid", ""));
        // The request runs on the io scheduler and its answer is handled on the main thread. A
        // failure is only printed, so the alarm stays armed and the next firing asks again.
        GameApiClient.getInstance().getGameService().updateInfoUser(info)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    User data = response.getData();
                    if (data != null && data.isVip()) {
                        // orderIdKey is never null here, because a null key returned early above.
                        preferences.edit().putBoolean("wait_active", false).remove(orderIdKey).apply();
                        PurchaseManager.getInstance().setIpaSuccess(appContext, true);
                        new AlarmScheduler(appContext).cancel();
                    }
                }, Throwable::printStackTrace);
    }
}
