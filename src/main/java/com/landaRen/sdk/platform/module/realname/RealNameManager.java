/*
 * Starts the real-name screens and holds the one pending result callback. Each open overload fills
 * in defaults and ends in the seven-argument open, which stores the callback and realType, reports
 * a show event, and launches SdkActivity with RealNameActivity as its model; showTips launches the
 * tips screen the same way. callback later reports success, delivers the result once and clears
 * it, so a second open before any result replaces the earlier callback.
 */
package com.landaRen.sdk.platform.module.realname;

import android.content.Intent;
import android.text.TextUtils;

import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.callback.RealNameCallback;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.config.SdkConfig;

public class RealNameManager {
    public static final int TYPE_LOGIN = 1;    // 登录展示
    public static final int TYPE_REGISTER = 2; // 注册展示
    public static final int TYPE_BIND = 3;     // 绑定展示
    public static final int TYPE_PAY = 4;     // 支付展示
    public static final int TYPE_TAPTAP = 5;  // taptap


    /**
     * Holder class: INSTANCE is built on the first getInstance call, and JVM class initialisation
     * ensures it is built only once.
     */
    private static class Inner {
        private static final RealNameManager INSTANCE = new RealNameManager();
    }

    public static RealNameManager getInstance() {
        return Inner.INSTANCE;
    }

    public void open(
            final boolean isLoginCallback,
            final String closeNotice,
            final String closeLeftBtn,
            final RealNameCallback callback,
            int realType
    ) {
        // Passes an empty model and a null intent, so no back_model and no caller extras reach the
        // screen.
        open("", null, closeNotice, closeLeftBtn, isLoginCallback, callback, realType);
    }

    private RealNameCallback callback;
    /**
     * Shared with the report methods; each open overwrites it, so reportSuccess uses the type of
     * the most recent open.
     */
    public int realType = TYPE_LOGIN;

    /**
     * 实名认证入口
     *
     * @param realType 类型，取 TYPE_ 常量
     */
    public void open(int realType) {
        open(null, realType);
    }

    public void open(RealNameCallback callback, int realType) {
        open("", null, callback, realType);
    }

    public void open(String model, final Intent intent, int realType) {
        open(model, intent, null, realType);
    }

    public void open(String model, final Intent intent, RealNameCallback callback, int realType) {
        // Uses empty close texts, which are then left out of the intent, and treats the flow as a
        // login callback.
        open(model, intent, "", "", true, callback, realType);
    }

    public void open(
            String model,
            final Intent intent,
            final String closeNotice,
            final String closeLeftBtn,
            final boolean isLoginCallback,
            final RealNameCallback callback,
            int realType
    ) {
        this.callback = callback;
        this.realType = realType;
        reportOpen();

        Intent mIntent = new Intent(SdkConfig.getInstance().getActivity(), SdkActivity.class);
        mIntent.putExtra("model", "com.landaRen.sdk.platform.module.realname.RealNameActivity");
        // The caller's intent extras are merged only when a back model is given; otherwise the
        // intent is ignored even if non-null.
        if (!TextUtils.isEmpty(model)) {
            mIntent.putExtra("back_model", model);
            if (intent != null) {
                mIntent.putExtras(intent);
            }
        }
        if (!TextUtils.isEmpty(closeNotice)) {
            mIntent.putExtra("realname_close_notice", closeNotice);
        }
        if (!TextUtils.isEmpty(closeLeftBtn)) {
            mIntent.putExtra("realname_close_left_btn", closeLeftBtn);
        }

        mIntent.putExtra("is_login_callback", isLoginCallback);
        // Unlike showTips, this launch also sets FLAG_ACTIVITY_CLEAR_TOP.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        SdkConfig.getInstance().getActivity().startActivity(mIntent);
    }


    public void showTips(
            String model,
            final boolean isSelect,
            final String closeNotice,
            final String closeLeftBtn,
            final Intent intent
    ) {
        Intent mIntent = new Intent(SdkConfig.getInstance().getActivity(), SdkActivity.class);
        mIntent.putExtra("model", "com.landaRen.sdk.platform.module.realname.RealNameTipsActivity");
        if (!TextUtils.isEmpty(model)) {
            mIntent.putExtra("back_model", model);
            if (intent != null) {
                mIntent.putExtras(intent);
            }
        }
        mIntent.putExtra("is_select", isSelect);
        // Unlike open, these extras are always put, even when the texts are null or empty.
        mIntent.putExtra("realname_close_notice", closeNotice);
        mIntent.putExtra("realname_close_left_btn", closeLeftBtn);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SdkConfig.getInstance().getActivity().startActivity(mIntent);
    }

    public void callback(boolean isSuc) {
        // Only success is reported, and it is reported even when no callback is set.
        if (isSuc) {
            reportSuccess();
        }
        if (callback != null) {
            if (isSuc) {
                callback.onSuccess();
            } else {
                callback.onFailed();
            }
            // Cleared after one delivery, so a later callback call reaches no listener until open
            // stores a new one.
            callback = null;
        }
    }

    private void reportOpen() {
        String action = "";
        // TYPE_TAPTAP and any unlisted value leave action empty, and the empty string is still
        // passed to analysisReport.
        switch (realType) {
            case TYPE_LOGIN:
                action = "idcard_login_show";
                break;
            case TYPE_REGISTER:
                action = "idcard_signin_show";
                break;
            case TYPE_BIND:
                action = "idcard_bind_show";
                break;
            case TYPE_PAY:
                action = "idcard_pay_show";
                break;
        }
        MDKTools.analysisReport(action);
    }

    private void reportSuccess() {
        String action = "";
        switch (realType) {
            case TYPE_LOGIN:
                action = "idcard_login_success";
                break;
            case TYPE_REGISTER:
                action = "idcard_signin_success";
                break;
            case TYPE_BIND:
                action = "idcard_bind_success";
                break;
            case TYPE_PAY:
                action = "idcard_pay_success";
                break;
        }
        MDKTools.analysisReport(action);
    }
}
