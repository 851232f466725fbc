/*
 * Drives the network side of the account login screen through AccountModel. Guest login,
 * account/password login and TapTap verification each subscribe with a ProgressSubscriber tied to
 * the host SdkActivity, and each Subscription is added to compositeSubscription. A successful
 * login becomes an Account that is saved through DBManager and set as SdkConfig's current account.
 * Password and TapTap logins then go through goRealNameOrBack, which finishes the host and either
 * opens real-name verification or reports the result to LoginManager. Password login may first
 * divert to device authorization or safe-phone binding, and its errors become toasts or register
 * prompts on the UI thread.
 */
package com.landaRen.sdk.platform.module.login;

import android.text.TextUtils;

import okhttp3.RequestBody;
import retrofit2.HttpException;
import rx.Subscription;
import com.landaRen.sdk.platform.callback.BindSafePhoneCallback;
import com.landaRen.sdk.platform.callback.RealNameCallback;
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter;
import com.landaRen.sdk.platform.common.third.TapTapManager;
import com.landaRen.sdk.platform.common.utils.DBManager;
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.config.SdkConfig;
import com.landaRen.sdk.platform.entity.Account;
import com.landaRen.sdk.platform.entity.GuestLoginEntity;
import com.landaRen.sdk.platform.entity.LoginEntity;
import com.landaRen.sdk.platform.entity.PhoneLoginEntity;
import com.landaRen.sdk.platform.module.bind.BindManager;
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager;
import com.landaRen.sdk.platform.module.realname.RealNameManager;
import com.landaRen.support.constants.MessageStrings;
import com.landaRen.support.http.APIException;
import com.landaRen.support.http.ProgressSubscriber;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.ToastUtils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 说明：登陆presenter
 */
public class AccountLoginPresenter extends BaseMvpPresenter<AccountLoginActivity, AccountModel> {


    public AccountLoginPresenter(AccountLoginActivity activity) {
        super(activity, new AccountModel());
    }

    /**
     * 游客登录
     */
    public void guestLogin() {
        // The guest request carries only the client name and the device id, and completeSign signs
        // it before it is handed to the model.
        Map<String, Object> maps = new HashMap<>();
        maps.put("client", "Android");
        maps.put("device", SdkConfig.getInstance().getGameConfig().getDeviceId());
        RequestBody body = HttpCompleteUtils.Companion.completeSign(maps);
        Subscription subscription = mModel.guestLogin(body)
                .subscribe(new ProgressSubscriber<GuestLoginEntity>(mActivity.getSdkActivity()) {
                    @Override
                    public void call(GuestLoginEntity entity) {
                        // The instance returned by saveOrUpdate, not the one built from the
                        // response, becomes the current account.
                        Account account = entity.obtainGuest();
                        account = DBManager.getInstance().saveOrUpdate(account);
                        SdkConfig.getInstance().setCurrentAccount(account);
                        LoginManager.getInstance().showBindAccountTips(mActivity.getSdkActivity(), true);
                    }

                    @Override
                    public String getNoticeText() {
                        return MDKTools.getString("guest_login_request");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A guest-full APIException is shown through the activity's bind-account
                        // tips with the server description. Returning before super.onError skips
                        // the ProgressSubscriber error handling, while every other error goes to
                        // it.
                        if (e instanceof APIException) {
                            APIException exception = (APIException) e;
                            if (exception.isGuestFull()) {
                                mActivity.guestFull(exception.getDescrible());
                                dismissDialog();
                                return;
                            }
                        }
                        super.onError(e);
                    }
                });
        compositeSubscription.add(subscription);
    }

    /**
     * 登录
     */
    public void login(final String username, final String passwd) {
        // The username is checked before the password, so with both empty only the username toast
        // appears and no request is sent.
        if (TextUtils.isEmpty(username)) {
            ToastUtils.show(mActivity.getSdkActivity().getApplicationContext(), MDKTools.getString("username_empty"));
            return;
        }
        if (TextUtils.isEmpty(passwd)) {
            ToastUtils.show(mActivity.getSdkActivity().getApplicationContext(), MDKTools.getString("password_empty"));
            return;
        }

        // Headers are passed as null, and the model encrypts the password before sending.
        Subscription subscription = mModel.login(username, passwd, null)
                .subscribe(new ProgressSubscriber<PhoneLoginEntity>(mActivity.getSdkActivity()) {
                    @Override
                    public void call(PhoneLoginEntity phoneEntity) {
                        final LoginEntity entity = phoneEntity.getAccount();
                        final Account currentAccount = entity.toAccount();
                        // The login account is the name the user typed, and type 2 marks a
                        // password login; AccountLoginActivity looks up type-2 records to choose
                        // its layout and its back target.
                        currentAccount.setLoginAccount(username);
                        currentAccount.setType(2);
                        // On the device-authorization path the account is saved and made current
                        // before the verify screen starts, and then this host finishes;
                        // goRealNameOrBack is not reached on this path.
                        if (phoneEntity.isDeviceGrantRequired()) {
                            //异地登录，设备授权
                            Account savedAccount = DBManager.getInstance().saveOrUpdate(currentAccount);
                            SdkConfig.getInstance().setCurrentAccount(savedAccount);
                            LoginManager.getInstance().startLoginVerify(mActivity.getSdkActivity(), entity.getVerifyMobile(), entity.getVerifyType(), !TextUtils.isEmpty(entity.getMobile()), !TextUtils.isEmpty(entity.getSafeMobile()), phoneEntity);
                            mActivity.getSdkActivity().finish();
                        } else {
                            // On the safe-phone path the account is saved only after binding
                            // succeeds, inside goRealNameOrBack; if binding fails, the current
                            // account is cleared instead.
                            if (phoneEntity.isSafeMobileRequired()) {//需要绑定保密手机
                                BindManager.Companion.getInstance().bindSafePhone(new BindSafePhoneCallback() {
                                    @Override
                                    public void onSuccess() {
                                        goRealNameOrBack(entity, currentAccount);
                                    }

                                    @Override
                                    public void onFailed() {
                                        SdkConfig.getInstance().clearCurrentAccount();
                                    }
                                }, currentAccount.getUid(), currentAccount.getToken());
                            } else {
                                goRealNameOrBack(entity, currentAccount);
                            }
                        }
                    }

                    @Override
                    public void onError(final Throwable e) {
                        // The progress dialog is dismissed first, and the message is then chosen
                        // on the UI thread. An unregistered phone or email opens the register tips
                        // (the email case passes 2), and other API errors show the server message.
                        // Timeouts and HTTP errors show the timeout text, and every other error
                        // shows the unknown-host text.
                        dismissDialog();
                        mActivity.getSdkActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (e instanceof APIException) {
                                    APIException exception = (APIException) e;
                                    if (exception.isPhoneNoReg()) {
                                        LoginManager.getInstance().showRegisterTips(mActivity.getSdkActivity());
                                    } else if (exception.isEmailNoReg()) {
                                        LoginManager.getInstance().showRegisterTips(mActivity.getSdkActivity(), 2);
                                    } else {
                                        ToastUtils.show(mActivity.getSdkActivity().getApplicationContext(), e.getMessage());
                                    }
                                } else if (e instanceof UnknownHostException) {
                                    ToastUtils.show(mActivity.getSdkActivity().getApplicationContext(), MessageStrings.unknowHost);
                                } else if (e instanceof SocketTimeoutException || e instanceof HttpException) {
                                    //请求出错
                                    ToastUtils.show(mActivity.getSdkActivity().getApplicationContext(), MessageStrings.httpTimeOut);
                                } else if (e instanceof ConnectException) {
                                    ToastUtils.show(mActivity.getSdkActivity().getApplicationContext(), MessageStrings.unknowHost);
                                } else {
                                    ToastUtils.show(mActivity.getSdkActivity().getApplicationContext(), MessageStrings.unknowHost);
                                }
                                LogUtils.w(e);
                                onCompleted();
                            }
                        });

                    }

                    @Override
                    public String getNoticeText() {
                        return MDKTools.getString("login_request");
                    }


                });
        compositeSubscription.add(subscription);
    }

    private void goRealNameOrBack(final LoginEntity entity, final Account account) {
        goRealNameOrBack(entity, account, false);
    }

    /**
     * Saves the account, TapTap accounts through saveTapTapAccount and all others through
     * saveOrUpdate, makes the saved copy current, and finishes the host before any follow-up UI
     * opens.
     */
    private void goRealNameOrBack(final LoginEntity entity, final Account account, final boolean isTapTap) {
        if (isTapTap) {
            Account resultAccount = DBManager.getInstance().saveTapTapAccount(account);
            SdkConfig.getInstance().setCurrentAccount(resultAccount);
        } else {
            Account resultAccount = DBManager.getInstance().saveOrUpdate(account);
            SdkConfig.getInstance().setCurrentAccount(resultAccount);
        }
        mActivity.getSdkActivity().finish();
        // Real-name verification opens only when the response says the user is not real-named and
        // the init config requires identity for this mobile; it uses type 5 for TapTap and 1
        // otherwise. On that path success only reports login success, failure does nothing, and
        // loginResult is not called here. Otherwise the uid and token go to
        // LoginManager.loginResult, LoginSuccessTipsManager.showOld runs, and success is reported.
        if (!entity.isRealName() && SdkConfig.getInstance().getInitConfig().needIdentity(account.getMobile())) {//需要实名认证
            int realNameType = 1;
            if (isTapTap) {
                realNameType = 5;
            }
            RealNameManager.getInstance().open(new RealNameCallback() {
                @Override
                public void onSuccess() {
                    reportLoginSuccess();
                }

                @Override
                public void onFailed() {
                }
            }, realNameType);
        } else {
            LoginManager.getInstance().loginResult(account.getUid(), account.getToken(), false);
            LoginSuccessTipsManager.getInstance().showOld();
            reportLoginSuccess();
        }

    }

    /**
     * Uses the same three-way mode split as the activity's reportOpen, with success event names.
     */
    private void reportLoginSuccess() {
        if (SdkConfig.getInstance().getInitConfig().isTemple()) {
            MDKTools.analysisReport("system_success");
        } else if (SdkConfig.getInstance().getInitConfig().isUser()) {
            MDKTools.analysisReport("player_success");
        } else {
            MDKTools.analysisReport("passport_success");
        }
    }

    public void taptapVerify(String macKey, String kid) {

        // TapTapManager builds and subscribes the verify request against this model. A null result
        // means no request was started, so it is reported and shown as a login-failed toast
        // instead of being tracked.
        Subscription subscribtion = TapTapManager.Companion.getInstance().compilePresenterVerify(mActivity.getSdkActivity(), this.mModel, macKey, kid,
                new Function1<PhoneLoginEntity, Unit>() {
                    @Override
                    public Unit invoke(PhoneLoginEntity e) {
                        LoginEntity entity = e.getAccount();
                        // TapTap accounts use the nickname as the login account and type 4, and
                        // are saved through the TapTap branch of goRealNameOrBack.
                        Account account = entity.toTapTapAccount();
                        account.setLoginAccount(account.getNickName());
                        account.setType(4);
                        goRealNameOrBack(entity, account, true);
                        return null;
                    }
                },
                new Function1<Throwable, Unit>() {
                    @Override
                    public Unit invoke(Throwable it) {
                        return null;
                    }
                }
        );
        if (subscribtion == null) {
            MDKTools.analysisReport("taptap mac key or kid is empty");
            ToastUtils.show(mActivity.getSdkActivity(), MDKTools.getString("login_failed"));
        } else {
            compositeSubscription.add(subscribtion);
        }

    }
}
