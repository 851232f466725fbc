/*
 * Phone number and captcha login screen shown inside SdkActivity. Layout actions are reported as
 * analytics events and passed to the presenter, whose results come back through getCaptchaSuccess
 * and guestFull. The constructor builds and attaches the layout, and the back flag it computes
 * decides both whether the layout gets a back option and where getBackModel leads.
 */
package com.landaRen.sdk.platform.module.login;

import android.content.Intent;

import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity;
import com.landaRen.sdk.platform.common.third.TapTapManager;
import com.landaRen.sdk.platform.common.utils.DBManager;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.config.SdkConfig;
import com.landaRen.sdk.platform.module.login.view.PhoneLoginLayout;
import com.taptap.sdk.LoginResponse;

public class PhoneLoginActivity extends BaseMvpActivity<PhoneLoginPresenter> implements PhoneLoginLayout.ActionListener {

    private PhoneLoginLayout mLayout;
    private boolean back;

    public PhoneLoginActivity(SdkActivity activity, Intent intent) {
        super(activity);
        MDKTools.analysisReport("sms_show");
        // When the config forces account login, back is always on; otherwise it is on only when a
        // stored account exists.
        if (!SdkConfig.getInstance().getInitConfig().isAccount()) {
            back = (DBManager.getInstance().getFirst() != null);
        } else {
            back = true;
        }
        mLayout = new PhoneLoginLayout(activity, back);
        activity.setContentView(mLayout);
        mLayout.setListener(this);
        // Prefills the phone when LoginManager has recorded a phone account (type 1).
        if (LoginManager.getInstance().type == 1) {
            mLayout.setPhone(LoginManager.getInstance().account);
        }
    }

    @Override
    protected PhoneLoginPresenter getPresenter() {
        return new PhoneLoginPresenter(this);
    }

    @Override
    public void onEnterGame(String phone, String captcha) {
        MDKTools.analysisReport("login_phone_entergame_click");
        mPresenter.login(phone, captcha);
    }

    @Override
    public void onCaptcha(String phone) {
        MDKTools.analysisReport("login_phone_sms_click");
        mPresenter.getCaptcha(phone);
    }

    @Override
    public void onGuest() {
        MDKTools.analysisReport("guest_click");
        mPresenter.guestLogin();
    }

    @Override
    public void onEmail() {
        // Passing null keeps the game's stored callback.
        LoginManager.getInstance().accountLogin(null);
    }

    @Override
    public void onTapTap(LoginResponse response) {
        // A null response is ignored; otherwise the token's mac_key and kid are sent for
        // verification.
        if (response != null) {
            mPresenter.taptapVerify(response.token.mac_key, response.token.kid);
        }
    }

    public void getCaptchaSuccess() {
        mLayout.startTiming();
    }

    public void guestFull(String msg) {
        LoginManager.getInstance().showBindAccountTips(mSdkActivity, false, msg);
    }

    @Override
    protected String getBackModel() {
        if (SdkConfig.getInstance().getInitConfig().isAccount()) {//强制邮箱登录
            return AccountLoginActivity.class.getName();
        }
        // Without forced account login, back leads to the select page when a stored account exists
        // and to the default otherwise.
        if (back) {
            return "com.landaRen.sdk.platform.module.login.SelectUiActivity";
        } else {
            return super.getBackModel();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so that TapTapManager also receives the activity results delivered to this
        // screen.
        TapTapManager.Companion.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Removes any bind tips opened by guestFull before the screen is torn down.
        LoginManager.getInstance().destroyBindAccountTips();
        super.onDestroy();
    }
}
