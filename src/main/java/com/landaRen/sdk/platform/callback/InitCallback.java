package com.landaRen.sdk.platform.callback;

/**
 * SDK init done (also when the config request failed), and the notices InitManager relays to the
 * host: an account bound a phone, passed real name, asked for the user-center bind page.
 */
public interface InitCallback {
    void onSuccess();

    void onBindPhoneNotify(String aid);

    void onRealNameNotify(String aid);

    void onBindUserCenterNotify(String uid, String token, String aid);

    void onOpenBind();
}
