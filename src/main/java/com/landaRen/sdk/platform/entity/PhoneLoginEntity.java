package com.landaRen.sdk.platform.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PhoneLoginEntity {

    @Expose
    @SerializedName("account")
    private LoginEntity account;
    @Expose
    @SerializedName("device_grant_required")
    private boolean deviceGrantRequired;

    /**
     * The serialized name must stay "safe_moblie_required" to match the response key, even though
     * the getter spells it isSafeMobileRequired.
     */
    @Expose
    @SerializedName("safe_moblie_required")
    private boolean safeMoblieRequired;

    public LoginEntity getAccount() {
        return account;
    }


    public boolean isDeviceGrantRequired() {
        return deviceGrantRequired;
    }

    public boolean isSafeMobileRequired() {
        return safeMoblieRequired;
    }
}
