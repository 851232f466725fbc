/*
 * Models one protocol record with its user and privacy texts, version numbers, creation time and
 * an accept flag; setAccept is the only setter, making isAccept the one field callers can change.
 */
package com.landaRen.sdk.userpermission.internal.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProtocolEntity {

    private int id;
    @Expose
    @SerializedName(value = "app_id")
    private int appid;
    private String language;
    @Expose
    @SerializedName(value = "user_proto")
    private String userProto;
    @Expose
    @SerializedName(value = "priv_proto")
    private String privProto;
    private int major;
    private int minimum;
    @Expose
    @SerializedName(value = "create_time")
    private long createTime;
    @Expose
    @SerializedName(value = "is_accept")
    private boolean isAccept;

    public int getId() {
        return id;
    }

    public int getAppid() {
        return appid;
    }

    public String getLanguage() {
        return language;
    }

    public String getUserProto() {
        return userProto;
    }

    public String getPrivProto() {
        return privProto;
    }

    public int getMajor() {
        return major;
    }

    public int getMinimum() {
        return minimum;
    }

    public long getCreateTime() {
        return createTime;
    }

    public boolean isAccept() {
        return isAccept;
    }

    public void setAccept(boolean accept) {
        isAccept = accept;
    }
}
