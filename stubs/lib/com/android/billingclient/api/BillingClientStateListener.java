// Stand-in for Play Billing's BillingClientStateListener: the result of connecting a BillingClient.
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
