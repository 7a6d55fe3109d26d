/*
 * Gson-mapped record of one purchase: order and product ids, tokens, state, times, a renewal flag
 * and user details. Every field carries @Expose, so each one is still serialized by a Gson
 * instance configured to exclude fields without that annotation.
 */
package com.dranorex.gamebooster.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InfoPurchase {

    /**
     * Each SerializedName value matches its field name, so renaming a field in Java does not
     * change its JSON key.
     */
    @Expose
    @SerializedName("developerPayload")
    private String developerPayload;
    @Expose
    @SerializedName("imei")
    private String imei;
    @Expose
    @SerializedName("linkedPurchaseToken")
    private String linkedPurchaseToken;
    /**
     * There is no setter for this field, so it is filled only through deserialization or
     * reflection.
     */
    @Expose
    @SerializedName("obfuscatedExternalAccountId")
    private String obfuscatedExternalAccountId;
    @Expose
    @SerializedName("orderId")
    private String orderId;
    @Expose
    @SerializedName("packageName")
    private String packageName;
    @Expose
    @SerializedName("productId")
    private String productId;
    /**
     * The state is kept as text: no parsing or range check happens here.
     */
    @Expose
    @SerializedName("purchaseState")
    private String purchaseState;
    /**
     * As a primitive long, a missing key leaves 0, which cannot be told apart from an explicit
     * zero.
     */
    @Expose
    @SerializedName("purchaseTime")
    private long purchaseTime;
    @Expose
    @SerializedName("purchaseToken")
    private String purchaseToken;
    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("type")
    private String type;
    /**
     * A missing key leaves false, the same as an explicit false.
     */
    @Expose
    @SerializedName("autoRenewing")
    private boolean autoRenewing;
    /**
     * There is no setter for this field, and a missing key leaves 0, so 0 also stands for an
     * absent value.
     */
    @Expose
    @SerializedName("userCancellationTimeMillis")
    private long userCancellationTimeMillis;
    @Expose
    @SerializedName("userName")
    private String userName;

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getImei() {
        return imei;
    }

    public String getLinkedPurchaseToken() {
        return linkedPurchaseToken;
    }

    public String getObfuscatedExternalAccountId() {
        return obfuscatedExternalAccountId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseState() {
        return purchaseState;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    public long getUserCancellationTimeMillis() {
        return userCancellationTimeMillis;
    }

    public String getUserName() {
        return userName;
    }

    public void setAutoRenewing(boolean autoRenewing) {
        this.autoRenewing = autoRenewing;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setLinkedPurchaseToken(String linkedPurchaseToken) {
        this.linkedPurchaseToken = linkedPurchaseToken;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPurchaseState(String purchaseState) {
        this.purchaseState = purchaseState;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
