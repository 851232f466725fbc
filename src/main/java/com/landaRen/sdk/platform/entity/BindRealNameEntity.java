/*
 * Holds a status read by Gson from a JSON answer; isSuccess is true only for status 1, and a
 * missing status reads as 0.
 */
package com.landaRen.sdk.platform.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BindRealNameEntity {

    @Expose
    @SerializedName("status")
    private int status;

    public boolean isSuccess(){
        return status == 1;
    }

    public int getStatus() {
        return status;
    }
}
