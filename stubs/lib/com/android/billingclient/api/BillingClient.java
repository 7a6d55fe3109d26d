// Stand-in for Play Billing 4's BillingClient: a store that answers unpaid. It connects, offers no products,
// holds no purchases and never completes a purchase flow by itself; only a test's completePurchase call makes
// a purchase. Callbacks are posted on the main looper, as the real library does.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    /**
     * The device's store belongs to one application instance: a new one (a new run or test) starts empty.
     */
    private static Context storeOwner;
    /**
     * The purchases the device owns, by product type. Empty unless a test completed a purchase.
     */
    private static final Map<String, List<Purchase>> ownedPurchases = new HashMap<>();
    private static BillingClient lastConnectedClient;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        useStoreOf(context);
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener listener) {
        connected = true;
        lastConnectedClient = this;
        mainHandler.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        connected = false;
        if (lastConnectedClient == this) {
            lastConnectedClient = null;
        }
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        final BillingResult result = connectionResult();
        final List<Purchase> purchases = new ArrayList<>();
        List<Purchase> owned = ownedPurchases.get(skuType);
        if (connected && owned != null) {
            purchases.addAll(owned);
        }
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result, purchases));
    }

    /**
     * The store offers no products: a connected client gets OK with an empty list.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final BillingResult result = connectionResult();
        final List<SkuDetails> skuDetailsList = connected ? Collections.<SkuDetails>emptyList() : null;
        mainHandler.post(() -> listener.onSkuDetailsResponse(result, skuDetailsList));
    }

    /**
     * No purchase flow can run here; the PurchasesUpdatedListener is not called.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Billing is unavailable on this device");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener listener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (List<Purchase> owned : ownedPurchases.values()) {
            for (Purchase purchase : owned) {
                if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                    purchase.setAcknowledged();
                    code = BillingResponseCode.OK;
                }
            }
        }
        final BillingResult result = connected ? new BillingResult(code, "") : connectionResult();
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    /**
     * Test hook, the only way a purchase completes: the purchase becomes owned for queries of skuType and is
     * reported to the last connected client's PurchasesUpdatedListener as (OK, [purchase]).
     */
    public static void completePurchase(Context context, String skuType, Purchase purchase) {
        useStoreOf(context);
        List<Purchase> owned = ownedPurchases.get(skuType);
        if (owned == null) {
            owned = new ArrayList<>();
            ownedPurchases.put(skuType, owned);
        }
        owned.add(purchase);
        final BillingClient client = lastConnectedClient;
        if (client != null && client.purchasesUpdatedListener != null) {
            final List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            client.mainHandler.post(() -> client.purchasesUpdatedListener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.OK, ""), purchases));
        }
    }

    private static void useStoreOf(Context context) {
        Context application = context.getApplicationContext();
        if (storeOwner != application) {
            storeOwner = application;
            ownedPurchases.clear();
            lastConnectedClient = null;
        }
    }

    private BillingResult connectionResult() {
        if (connected) {
            return new BillingResult(BillingResponseCode.OK, "");
        }
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Client is not connected");
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }
}
