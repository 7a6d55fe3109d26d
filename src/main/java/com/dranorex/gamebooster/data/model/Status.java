/*
 * Gson-mapped status reply, plus an enum of numeric status codes.
 */
package com.dranorex.gamebooster.data.model;

import com.google.gson.annotations.SerializedName;

public class Status {

    /**
     * The VIP flag arrives as a String under is_vip and is not parsed to a boolean here.
     */
    @SerializedName("is_vip")
    private String isvip;

    private int status;
    private String msg;

    public String getIsvip() {
        return isvip;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Despite its is- prefix, this returns the raw int code, which can be compared with
     * STATUSTYPE.getType().
     */
    public int isStatus() {
        return status;
    }

    public void setIsvip(String isvip) {
        this.isvip = isvip;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The codes are 0, 5 and 9, and ordinal() differs from type, so compare against getType().
     */
    public enum STATUSTYPE {
        INACTIVE(0),
        ACTIVE(5),
        BANNDED(9);

        public int type;

        STATUSTYPE(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
