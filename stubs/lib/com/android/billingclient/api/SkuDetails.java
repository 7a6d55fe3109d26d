// Stand-in for Play Billing's SkuDetails: a product of the store. The store stand-in offers no products, so none
// is ever made; the app only passes the type along.
package com.android.billingclient.api;

public class SkuDetails {

    private SkuDetails() {
    }
}
