package com.landaRen.sdk.platform.callback;

/**
 * SDK init done (also when the config request failed), and the notices InitManager relays to a
 * host that listens: an account bound a phone, passed real name, asked for the user-center bind
 * page.
 */
public interface InitCallback {
    void onSuccess();

    default void onBindPhoneNotify(String aid) {
    }

    default void onRealNameNotify(String aid) {
    }

    default void onBindUserCenterNotify(String uid, String token, String aid) {
    }

    default void onOpenBind() {
    }
}
