/*
 * Gson-mapped reply holding a numeric user id and an FCM token, read from the keys user_id and
 * token_fcm.
 */
package com.dranorex.gamebooster.data;

import com.google.gson.annotations.SerializedName;

public class UpdateFcmDataResponse {
    /**
     * As a primitive int, this stays 0 when the key is absent.
     */
    @SerializedName("user_id")
    private int userId;
    @SerializedName("token_fcm")
    private String tokenFcm;

    public String getTokenFcm() {
        return tokenFcm;
    }

    public int getUserId() {
        return userId;
    }

    public void setTokenFcm(String tokenFcm) {
        this.tokenFcm = tokenFcm;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
