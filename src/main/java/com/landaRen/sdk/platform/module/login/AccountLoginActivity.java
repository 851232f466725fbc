/*
 * Runs the account-and-password login screen on top of an SdkActivity host. The constructor
 * reports the screen view, picks a layout variant from the init config and the stored login
 * history, and prefills the fields from the Intent or from LoginManager. Layout clicks come back
 * through the OnClickListener methods. They forward password, guest and TapTap logins to
 * AccountLoginPresenter, and phone login, registration and the forgot-password page to
 * LoginManager and RegisterManager. TapTap activity results are passed on to TapTapManager, and
 * the bind-account tips are torn down on destroy.
 */
package com.landaRen.sdk.platform.module.login;

import android.content.Intent;
import android.text.TextUtils;

import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity;
import com.landaRen.sdk.platform.common.third.TapTapManager;
import com.landaRen.sdk.platform.common.utils.DBManager;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.config.SdkConfig;
import com.landaRen.sdk.platform.constants.MdkDomain;
import com.landaRen.sdk.platform.module.login.view.AccountLoginLayout;
import com.landaRen.sdk.platform.module.register.RegisterManager;
import com.taptap.sdk.LoginResponse;

public class AccountLoginActivity extends BaseMvpActivity<AccountLoginPresenter> implements AccountLoginLayout.OnClickListener {

    private AccountLoginLayout mLayout;


    public AccountLoginActivity(SdkActivity activity, Intent intent) {
        super(activity);
        reportOpen();
        // The one-argument layout is the full variant and the false flag gives the first-time
        // variant. First-time is used when the init config is neither normal nor account and no
        // type-2 (password login) record exists. Otherwise a normal config always gets the full
        // layout, and the remaining cases choose by whether any history record exists. Example:
        // not normal, account mode, and one stored record of any type gives the full layout.
        if (!SdkConfig.getInstance().getInitConfig().isNormal() && !SdkConfig.getInstance().getInitConfig().isAccount() && DBManager.getInstance().getFirstByType(2) == null) {
            //没有历史记录，就显示第一次登陆的布局
            mLayout = new AccountLoginLayout(activity, false);
        } else {
            if (SdkConfig.getInstance().getInitConfig().isNormal()) {
                //版号
                mLayout = new AccountLoginLayout(activity);
            } else {
                if (DBManager.getInstance().getFirst() != null) {
                    //有历史登录记录
                    mLayout = new AccountLoginLayout(activity);
                } else {
                    //第一次自动登录或者第一次手动登录
                    mLayout = new AccountLoginLayout(activity, false);
                }
            }
        }
        activity.setContentView(mLayout);
        mLayout.setClickListener(this);
        String username = intent.getStringExtra("username");
        String password = intent.getStringExtra("password");
        // Explicit Intent credentials win. Only when both extras are empty and the last
        // LoginManager login type is 2 is the stored account name filled in, without a password.
        if (TextUtils.isEmpty(username) && TextUtils.isEmpty(password)) {
            if (LoginManager.getInstance().type == 2) {
                mLayout.setUserInfo(LoginManager.getInstance().account, null);
            }
        } else {
            mLayout.setUserInfo(username, password);
        }

    }

    /**
     * Sends one of three view events chosen by init config mode; reportLoginSuccess in the
     * presenter uses the same three-way split for its success events.
     */
    private void reportOpen() {
        if (SdkConfig.getInstance().getInitConfig().isTemple()) {
            MDKTools.analysisReport("system_show");
        } else if (SdkConfig.getInstance().getInitConfig().isUser()) {
            MDKTools.analysisReport("player_show");
        } else {
            MDKTools.analysisReport("passport_show");
        }
    }


    @Override
    protected AccountLoginPresenter getPresenter() {
        return new AccountLoginPresenter(this);
    }

    @Override
    protected String getBackModel() {
        if (SdkConfig.getInstance().getInitConfig().isNormal()) {
            //版号
            return "com.landaRen.sdk.platform.module.login.PhoneLoginActivity";
        } else if (SdkConfig.getInstance().getInitConfig().isAccount() && DBManager.getInstance().getFirst() != null) {
            //账号显示登录按钮且存在历史登录记录
            return "com.landaRen.sdk.platform.module.login.SelectUiActivity";
        } else {
            if (DBManager.getInstance().getFirstByType(2) != null) {
                return "com.landaRen.sdk.platform.module.login.SelectUiActivity";
            }
        }
        return "";
    }

    public void guestFull(String msg) {
        LoginManager.getInstance().showBindAccountTips(mSdkActivity, false, msg);
    }

    @Override
    public void register() {
        RegisterManager.getInstance().phoneRegister(mSdkActivity);
    }

    @Override
    public void forgetPwd() {
        MDKTools.analysisReport("login_account_forgot_click");
        LoginManager.getInstance().showWeb(MdkDomain.webForgetPwd);
    }

    @Override
    public void enterGame(String username, String password) {
        MDKTools.analysisReport("login_account_entergame_click");
        mPresenter.login(username, password);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to TapTapManager after the base handling, so TapTapManager
        // sees results such as those from a TapTap login flow.
        TapTapManager.Companion.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onGuest() {
        mPresenter.guestLogin();
    }

    @Override
    public void onPhone() {
        LoginManager.getInstance().phoneLogin(null);
    }

    @Override
    public void onTapTap(LoginResponse data) {
        // Only the token's mac_key and kid are passed on; the presenter shows a login-failed toast
        // when TapTapManager returns no subscription for them.
        mPresenter.taptapVerify(data.token.mac_key, data.token.kid);
    }

    @Override
    public void onDestroy() {
        LoginManager.getInstance().destroyBindAccountTips();
        super.onDestroy();
    }
}
