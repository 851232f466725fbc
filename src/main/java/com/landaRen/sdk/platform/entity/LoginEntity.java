/*
 * Receives the account part of a login answer through Gson, which fills the fields named by
 * @SerializedName. The is and getVerify helpers derive binding state from which fields are
 * non-empty. toAccount and toTapTapAccount copy the fields into a new Account stamped with the
 * current time. Neither conversion sets the Account's type, loginAccount or id, so those stay at
 * their defaults unless the caller sets them.
 */
package com.landaRen.sdk.platform.entity;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.taptap.sdk.Profile;

import java.io.Serializable;

public class LoginEntity implements Serializable {

    @Expose
    @SerializedName("uid")
    private String uid;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("mobile")
    private String mobile;
    /**
     * Gson keeps this "0" when the answer lacks is_email_verify, since the class has a no-argument
     * constructor that runs the initializer.
     */
    @Expose
    @SerializedName("is_email_verify")
    private String emailVerify = "0";
    @Expose
    @SerializedName("realname")
    private String realName;
    @Expose
    @SerializedName("identity_card")
    private String identityCard;
    @Expose
    @SerializedName("token")
    private String token;
    /**
     * A second mobile number, which getVerifyMobile uses when mobile is empty.
     */
    @Expose
    @SerializedName("safe_mobile")
    private String safeMobile;
    /**
     * TapTap display name; toTapTapAccount fills it from the TapTap profile when the answer left
     * it empty.
     */
    @Expose
    @SerializedName("tap_name")
    private String tapName;
    /**
     * Given with reactivate_required: the ticket that reactivates this frozen account.
     */
    @Expose
    @SerializedName("reactivate_ticket")
    private String reactivateTicket;
    /**
     * Given with device_grant_required: the ticket of the new-device check.
     */
    @Expose
    @SerializedName("device_grant_ticket")
    private String deviceGrantTicket;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmailVerify() {
        return emailVerify;
    }

    public void setEmailVerify(String emailVerify) {
        this.emailVerify = emailVerify;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdentityCard() {
        return identityCard;
    }

    public void setIdentityCard(String identityCard) {
        this.identityCard = identityCard;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getReactivateTicket() {
        return reactivateTicket;
    }

    public String getSafeMobile() {
        return safeMobile;
    }

    public void setSafeMobile(String safeMobile) {
        this.safeMobile = safeMobile;
    }

    /**
     * Real-name state is judged by identityCard alone; realName is not checked.
     */
    public boolean isRealName() {
        return !TextUtils.isEmpty(identityCard);
    }

    public boolean isBindEmail() {
        return !TextUtils.isEmpty(email);
    }

    public boolean isBindMobile() {
        return !TextUtils.isEmpty(mobile);
    }

    /**
     * Prefers mobile, then safeMobile, which may itself be null.
     */
    public String getVerifyMobile() {
        if (!TextUtils.isEmpty(mobile)) {
            return mobile;
        }
        return safeMobile;
    }

    /**
     * Returns Account.TYPE_PHONE when a mobile is bound and TYPE_ACCOUNT otherwise, whatever email
     * holds.
     */
    public int getVerifyType() {
        if (!TextUtils.isEmpty(mobile)) {
            return Account.TYPE_PHONE;
        }
        return Account.TYPE_ACCOUNT;
    }

    /**
     * LoginEntity to Account
     *
     * @return Account
     */
    public Account toAccount(String ext) {
        // ext is copied as given and replaces Account's default empty object, so toAccount()
        // leaves it null; the two tickets are copied even though Account does not store them.
        Account account = new Account();
        account.setEmail(email);
        account.setEmailVerify(emailVerify);
        account.setIdentityCard(identityCard);
        account.setMobile(mobile);
        account.setName(name);
        account.setRealName(realName);
        account.setToken(token);
        account.setUid(uid);
        // The login time is now rather than a time from the answer, so getLoginNotice counts from
        // this conversion.
        account.setLoginTime(System.currentTimeMillis());
        account.setReactivateTicket(reactivateTicket);
        account.setDeviceGrantTicket(deviceGrantTicket);
        account.setExt(ext);
        return account;
    }

    /**
     * LoginEntity to Account
     *
     * @return Account
     */
    public Account toTapTapAccount() {
        // Same copy as toAccount, except that ext keeps Account's default and nickName is filled
        // instead.
        Account account = new Account();
        account.setEmail(email);
        account.setEmailVerify(emailVerify);
        account.setIdentityCard(identityCard);
        account.setMobile(mobile);
        account.setName(name);
        account.setRealName(realName);
        account.setToken(token);
        account.setUid(uid);
        account.setLoginTime(System.currentTimeMillis());
        account.setReactivateTicket(reactivateTicket);
        account.setDeviceGrantTicket(deviceGrantTicket);
        // If the answer gave no tap_name, the name of the current TapTap SDK profile is used and
        // also stored into tapName; with no profile, the nickname stays null.
        if (TextUtils.isEmpty(tapName)) {
            Profile profile = Profile.getCurrentProfile();
            if (profile != null) {
                tapName = profile.getName();
            }
        }
        account.setNickName(tapName);
        return account;
    }

    /**
     * LoginEntity to Account
     *
     * @return Account
     */
    public Account toAccount() {
        // Passes a null ext, so the Account's ext ends up null.
        return toAccount(null);
    }

    @Override
    public String toString() {
        // Omits tapName and both tickets.
        return "LoginEntity{" +
                "uid='" + uid + '\'' +
                ", name='" + name + '\'' +
                ", email='" + email + '\'' +
                ", mobile='" + mobile + '\'' +
                ", emailVerify='" + emailVerify + '\'' +
                ", realName='" + realName + '\'' +
                ", identityCard='" + identityCard + '\'' +
                ", safeMobile='" + safeMobile + '\'' +
                ", token='" + token + '\'' +
                '}';
    }

}
