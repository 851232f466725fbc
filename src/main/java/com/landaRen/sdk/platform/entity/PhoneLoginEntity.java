/*
 * Maps a phone login answer through Gson: the account data, flags for the extra steps the server
 * asks for (device check, safe mobile, reactivation), and a real-name operation name that the need
 * methods test.
 */
package com.landaRen.sdk.platform.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PhoneLoginEntity implements Serializable {

    @Expose
    @SerializedName("account")
    private LoginEntity account;
    @Expose
    @SerializedName("device_grant_required")
    private boolean deviceGrantRequired;

    @Expose
    @SerializedName("safe_moblie_required")
    private boolean safeMoblieRequired;

    @Expose
    @SerializedName("reactivate_required")
    private boolean reactivateRequired;

    /**
     * The real-name step the server asks for before the login counts: BindRealname,
     * ModifyRealname, VerifyRealperson or BindRealperson; empty for none.
     */
    @Expose
    @SerializedName("realname_operation")
    private String realNameOperation;

    public LoginEntity getAccount() {
        return account;
    }


    public boolean isDeviceGrantRequired() {
        return deviceGrantRequired;
    }

    public boolean isSafeMobileRequired() {
        return safeMoblieRequired;
    }

    public boolean isReactiveRequired() {
        return reactivateRequired;
    }

    public String getRealNameOperation() {
        return realNameOperation;
    }

    /**
     * Each need test compares against the literal first, so a null or missing realname_operation
     * gives false in all three.
     */
    public boolean needBindRealName() {
        return "BindRealname".equals(realNameOperation);
    }

    public boolean needModifyRealName() {
        return "ModifyRealname".equals(realNameOperation);
    }

    /**
     * Either of the two real-person operations counts.
     */
    public boolean needRealPerson() {
        return "VerifyRealperson".equals(realNameOperation) || "BindRealperson".equals(realNameOperation);
    }
}
