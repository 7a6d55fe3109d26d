/*
 * Plain holder for purchase-related strings: a pk, token, username, oauthToken, IMEI, order id and
 * product id. It has no Gson annotations, so any JSON mapping uses the field names as keys.
 */
package com.dranorex.gamebooster.data.model;

/**
 * Every field starts null and stays null until it is set. No constructor or validation requires
 * any of them.
 */
public class Transsaction {

    private String pk;
    private String token;
    private String username;

    private String oauthToken;

    /**
     * The IMEI is stored exactly as given, with no format check.
     */
    private String imei;
    private String orderId;
    private String productId;

    public String getImei() {
        return imei;
    }

    public String getOauthToken() {
        return oauthToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPk() {
        return pk;
    }

    public String getProductId() {
        return productId;
    }

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setOauthToken(String oauthToken) {
        this.oauthToken = oauthToken;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
