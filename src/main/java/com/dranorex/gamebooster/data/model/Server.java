/*
 * Gson model of one VPN server entry. The class has getters but no setters or constructor, so its
 * fields are filled only by deserialization. Serializable lets a whole Server travel as an Intent
 * or Bundle extra.
 */
package com.dranorex.gamebooster.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A VPN server from the servers endpoint; type is "free" or another tier, config is the OpenVPN
 * config text, and authServers holds further credentials to try (may be null).
 */
public class Server implements Serializable {
    @SerializedName("country")
    private String country;
    @SerializedName("code")
    private String code;
    @SerializedName("hostName")
    private String hostName;
    @SerializedName("type")
    private String type;
    @SerializedName("flagUrl")
    private String flagUrl;
    @SerializedName("config")
    private String config;
    /**
     * The default OpenVPN login for this server, kept apart from the other logins in authServers.
     */
    @SerializedName("ovpnUserName")
    private String ovpnUserName;
    @SerializedName("ovpnUserPassword")
    private String ovpnUserPassword;
    @SerializedName("authServers")
    private List<ServerAuth> authServers;

    public String getCountry() {
        return country;
    }

    public String getCode() {
        return code;
    }

    public String getHostName() {
        return hostName;
    }

    public String getType() {
        return type;
    }

    public String getFlagUrl() {
        return flagUrl;
    }

    public String getConfig() {
        return config;
    }

    public String getOvpnUserName() {
        return ovpnUserName;
    }

    public String getOvpnUserPassword() {
        return ovpnUserPassword;
    }

    /**
     * Returns the parsed list itself, not a copy. It is null when the answer had no authServers.
     */
    public List<ServerAuth> getAuthServers() {
        return authServers;
    }
}
