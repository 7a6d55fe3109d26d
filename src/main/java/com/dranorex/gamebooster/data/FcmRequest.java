/*
 * Gson-mapped request body holding a package name, language, version and FCM token. The field
 * names differ from the JSON keys, so the SerializedName values set the wire names.
 */
package com.dranorex.gamebooster.data;

import com.google.gson.annotations.SerializedName;

public class FcmRequest {
    /**
     * Serialized as "package", which is a Java keyword and so cannot be used as the field name.
     */
    @SerializedName("package")
    private String packageGame;
    @SerializedName("language")
    private String lng;
    @SerializedName("version")
    private String version;
    @SerializedName("token_fcm")
    private String tokenFcm;

    public String getLng() {
        return lng;
    }

    public String getPackageGame() {
        return packageGame;
    }

    public String getTokenFcm() {
        return tokenFcm;
    }

    public String getVersion() {
        return version;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setPackageGame(String packageGame) {
        this.packageGame = packageGame;
    }

    public void setTokenFcm(String tokenFcm) {
        this.tokenFcm = tokenFcm;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
