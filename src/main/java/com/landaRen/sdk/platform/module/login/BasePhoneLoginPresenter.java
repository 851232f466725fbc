/*
 * Provides the shared phone-and-SMS-code login used by concrete presenters. getCaptcha checks the
 * phone, requests a code and stores the action type the server returns. login checks the phone and
 * a six-character code and requires that stored action type, so a successful code request must
 * come first. A successful login saves a type-1 account, finishes the activity, and either opens
 * real-name verification or reports the result and calls the loginSuccess hook.
 */
package com.landaRen.sdk.platform.module.login;

import android.text.TextUtils;

import rx.Subscription;
import com.landaRen.sdk.platform.callback.RealNameCallback;
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity;
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter;
import com.landaRen.sdk.platform.common.utils.DBManager;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.config.SdkConfig;
import com.landaRen.sdk.platform.entity.Account;
import com.landaRen.sdk.platform.entity.LoginOrRegistCaptchaResp;
import com.landaRen.sdk.platform.entity.PhoneLoginEntity;
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager;
import com.landaRen.sdk.platform.module.realname.RealNameManager;
import com.landaRen.support.http.ProgressSubscriber;
import com.landaRen.support.utils.ToastUtils;
import com.landaRen.support.utils.Tools;

public abstract class BasePhoneLoginPresenter<T extends BaseMvpActivity, M extends PhoneLoginModel> extends BaseMvpPresenter<T, M> {

    /**
     * Holds the action from the last successful code request; it starts empty, is reset on a
     * failed request, and login refuses to run while it is empty.
     */
    private String actionType = "";

    public BasePhoneLoginPresenter(T activity, M model) {
        super(activity, model);
    }

    /**
     * Shows a toast and sends nothing when the phone is empty or fails Tools.isPhone.
     */
    public void getCaptcha(final String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(mActivity.getSdkActivity().getApplicationContext(), MDKTools.getString("phone_empty"));
            return;
        }
        if (!Tools.isPhone(phone)) {
            ToastUtils.show(mActivity.getSdkActivity().getApplicationContext(), MDKTools.getString("invaild_phone"));
            return;
        }

        Subscription subscription = mModel.sendCapcha(phone).subscribe(new ProgressSubscriber<LoginOrRegistCaptchaResp>(mActivity.getSdkActivity()) {
            @Override
            public String getNoticeText() {
                return MDKTools.getString("phone_message_request");
            }

            @Override
            public void call(LoginOrRegistCaptchaResp loginOrRegistCaptchaResp) {
                ToastUtils.show(mActivity.getSdkActivity().getApplicationContext(), MDKTools.getString("captcha_success"));
                // The server's action is kept for the later login call and passed to the subclass
                // hook.
                actionType = loginOrRegistCaptchaResp.getAction();
                getCaptchaSuccess(actionType);
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                actionType = "";
            }

        });
        compositeSubscription.add(subscription);
    }

    /**
     * Login without registration; loginWay later resolves to 1.
     */
    public void login(String phone, String token){
        login(phone, token, false);
    }

    public void login(final String phone, String token, final boolean isRegister) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(mActivity.getSdkActivity().getApplicationContext(), MDKTools.getString("phone_empty"));
            return;
        }
        if (!Tools.isPhone(phone)) {
            ToastUtils.show(mActivity.getSdkActivity().getApplicationContext(), MDKTools.getString("invaild_phone"));
            return;
        }
        if (TextUtils.isEmpty(token)) {
            ToastUtils.show(mActivity.getSdkActivity().getApplicationContext(), MDKTools.getString("captcha_empty"));
            return;
        }
        // Only the length is checked: "12345" is rejected, but any six characters pass to the
        // server.
        if (token.length() != 6) {
            ToastUtils.show(mActivity.getSdkActivity().getApplicationContext(), MDKTools.getString("invaild_captcha"));
            return;
        }
        if (TextUtils.isEmpty(actionType)) {
            ToastUtils.show(mActivity.getSdkActivity().getApplicationContext(), MDKTools.getString("no_captcha"));
            return;
        }
        Subscription subscription = mModel.phoneLogin(phone, token, actionType).subscribe(new ProgressSubscriber<PhoneLoginEntity>(mActivity.getSdkActivity()) {
            @Override
            public String getNoticeText() {
                return MDKTools.getString("login_request");
            }

            @Override
            public void call(PhoneLoginEntity phoneLoginEntity) {
                Account account1 = phoneLoginEntity.getAccount().toAccount();
                // Only the action "Regist" marks the saved account as new.
                if ("Regist".equals(actionType)) {
                    account1.setNewAccount();
                }
                account1.setLoginAccount(phone);
                account1.setType(1);
                SdkConfig.getInstance().setCurrentAccount(DBManager.getInstance().saveOrUpdate(account1));
                mActivity.getSdkActivity().finish();
                // When real-name verification is needed, loginWay is 2 for registration and 1
                // otherwise; this path does not call loginResult or loginSuccess itself.
                if (!phoneLoginEntity.getAccount().isRealName() && SdkConfig.getInstance().getInitConfig().needIdentity(account1.getMobile()) ) {
                    int loginWay = 1;
                    if (isRegister) {
                        loginWay = 2;
                    }
                    RealNameManager.getInstance().open(new RealNameCallback(){
                        @Override
                        public void onSuccess() {
                            if (isRegister) {
                                MDKTools.analysisReport("signin_phone_success");
                            } else {
                                MDKTools.analysisReport("sms_success");
                            }
                        }

                        @Override
                        public void onFailed() {
                        }},  loginWay);
                } else {
                    // Reports the uid and token from the server response, not from the saved copy.
                    LoginManager.getInstance().loginResult(phoneLoginEntity.getAccount().getUid(), phoneLoginEntity.getAccount().getToken(), false);
                    LoginSuccessTipsManager.getInstance().showOld();
                    loginSuccess();
                }
            }
        });
        compositeSubscription.add(subscription);
    }

    /**
     * Called with the server's action after a code has been sent.
     */
    protected abstract void getCaptchaSuccess(String actionType);

    /**
     * Called only on the path that skips real-name verification, after the login result is
     * reported.
     */
    protected abstract void loginSuccess();


}
