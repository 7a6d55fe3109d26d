// Stand-in for Play Billing's SkuDetailsParams: the product ids and product type of a query. The store offers
// no products whatever is asked (BillingClient.querySkuDetailsAsync), so nothing reads them and the builder
// keeps nothing.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {

    private SkuDetailsParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private Builder() {
        }

        public Builder setSkusList(List<String> skusList) {
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams();
        }
    }
}
