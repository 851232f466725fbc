/*
 * Request body of three constructor-set strings with no getters, so only reflective serializers
 * such as Gson read them, under keys app_id, channel_id and client.
 */
package com.landaRen.sdk.userpermission.internal.entity;

import com.google.gson.annotations.SerializedName;

public class ReqGetConfigEntity {
    @SerializedName(value = "app_id")
    private String appid;
    @SerializedName(value = "channel_id")
    private String channelId;
    private String client;

    public ReqGetConfigEntity(String appid, String channelId, String client) {
        this.appid = appid;
        this.channelId = channelId;
        this.client = client;
    }
}
