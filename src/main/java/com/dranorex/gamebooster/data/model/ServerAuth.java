/*
 * Holds a user name and password read from the keys ovpnUserName and ovpnUserPassword.
 * Implementing Serializable lets the object be passed as a serializable Intent or Bundle extra.
 */
package com.dranorex.gamebooster.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ServerAuth implements Serializable {
    @SerializedName("ovpnUserName")
    private String ovpnUserName;
    @SerializedName("ovpnUserPassword")
    private String ovpnUserPassword;

    public String getOvpnUserName() {
        return ovpnUserName;
    }

    public String getOvpnUserPassword() {
        return ovpnUserPassword;
    }

    public void setOvpnUserName(String ovpnUserName) {
        this.ovpnUserName = ovpnUserName;
    }

    public void setOvpnUserPassword(String ovpnUserPassword) {
        this.ovpnUserPassword = ovpnUserPassword;
    }
}
