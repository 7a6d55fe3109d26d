// Stand-in for Play Billing's Purchase: a purchase, made from its JSON and signature as in the real library
// (keys orderId, packageName, productId or productIds, purchaseTime, purchaseState, purchaseToken,
// autoRenewing, acknowledged, developerPayload, obfuscatedAccountId); nothing checks the signature, so it is
// not kept. Billing here holds no purchases, so only a test makes one.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class Purchase {

    private final JSONObject parsedJson;
    private boolean acknowledged;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.parsedJson = new JSONObject(jsonPurchaseInfo);
        this.acknowledged = parsedJson.optBoolean("acknowledged", true);
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        JSONArray ids = parsedJson.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                skus.add(ids.optString(i));
            }
        } else if (parsedJson.has("productId")) {
            skus.add(parsedJson.optString("productId"));
        }
        return skus;
    }

    public String getOrderId() {
        return parsedJson.optString("orderId");
    }

    public String getPurchaseToken() {
        return parsedJson.optString("purchaseToken");
    }

    public String getPackageName() {
        return parsedJson.optString("packageName");
    }

    public String getDeveloperPayload() {
        return parsedJson.optString("developerPayload");
    }

    public long getPurchaseTime() {
        return parsedJson.optLong("purchaseTime");
    }

    /**
     * The JSON state 4 is a pending purchase; any other is a completed one.
     */
    public int getPurchaseState() {
        return parsedJson.optInt("purchaseState", 0) == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
    }

    public boolean isAutoRenewing() {
        return parsedJson.optBoolean("autoRenewing");
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    void setAcknowledged() {
        this.acknowledged = true;
    }

    /**
     * Null when the purchase carries no obfuscated account id.
     */
    public AccountIdentifiers getAccountIdentifiers() {
        if (!parsedJson.has("obfuscatedAccountId")) {
            return null;
        }
        return new AccountIdentifiers(parsedJson.optString("obfuscatedAccountId"));
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }
}
