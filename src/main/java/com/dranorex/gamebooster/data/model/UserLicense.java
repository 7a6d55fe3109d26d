/*
 * Gson-mapped license record holding a validity range, reset counters, a last reset, a log, a user
 * agent, an extra key and a license file, all as strings. Every field is public and also has a
 * getter, so callers can bypass the accessors entirely.
 */
package com.dranorex.gamebooster.data.model;

import com.google.gson.annotations.SerializedName;

public class UserLicense {

    /**
     * The validity bounds stay as unparsed strings, so any date comparison must parse them first.
     */
    @SerializedName("valid_from")
    public String validFrom;
    @SerializedName("valid_to")
    public String validTo;
    /**
     * The reset counters are also strings, so comparing remaining resets needs integer parsing. A
     * missing key gives null, not 0.
     */
    @SerializedName("max_reset")
    public String maxReset;
    @SerializedName("total_reset")
    public String totalReset;
    @SerializedName("last_reset")
    public String lastReset;
    /**
     * log has no setter; it changes only through the public field or deserialization.
     */
    @SerializedName("log")
    public String log;
    @SerializedName("user_agent")
    public String userAgent;
    /**
     * Like every field here, the key is public and mutable, and neither its getter nor its setter
     * copies or checks the value.
     */
    @SerializedName("ext_sec_key")
    public String extSecKey;
    @SerializedName("license_file")
    public String licenseFile;

    public String getExtSecKey() {
        return extSecKey;
    }

    public String getLastReset() {
        return lastReset;
    }

    public String getLicenseFile() {
        return licenseFile;
    }

    public String getLog() {
        return log;
    }

    public String getMaxReset() {
        return maxReset;
    }

    public String getTotalReset() {
        return totalReset;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getValidFrom() {
        return validFrom;
    }

    public String getValidTo() {
        return validTo;
    }

    public void setExtSecKey(String extSecKey) {
        this.extSecKey = extSecKey;
    }

    public void setLastReset(String lastReset) {
        this.lastReset = lastReset;
    }

    public void setLicenseFile(String licenseFile) {
        this.licenseFile = licenseFile;
    }

    public void setMaxReset(String maxReset) {
        this.maxReset = maxReset;
    }

    public void setTotalReset(String totalReset) {
        this.totalReset = totalReset;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setValidFrom(String validFrom) {
        this.validFrom = validFrom;
    }

    public void setValidTo(String validTo) {
        this.validTo = validTo;
    }
}
