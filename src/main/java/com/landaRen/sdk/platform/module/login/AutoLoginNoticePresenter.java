/*
 * Runs the automatic login behind the notice screen. An account is either built from a passed-in
 * uid, token and login account (a temporary type-2 account) or taken from the first stored
 * account. It is then verified by a route chosen by its type: 3 logs in as a guest by device id, 4
 * checks the current TapTap token, and any other type checks the saved token. On success the
 * account becomes the current account, the SDK activity finishes, and either real-name
 * verification opens or the login result is reported. On failure, callbacks usually set
 * "login_status" to true and send the user to phone, account or selection login, sometimes
 * deleting the stored account; subscriptions go into compositeSubscription.
 */
package com.landaRen.sdk.platform.module.login;

import android.os.Handler;

import okhttp3.RequestBody;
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
import com.landaRen.sdk.platform.entity.PhoneLoginEntity;
import com.landaRen.sdk.platform.module.bind.BindManager;
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager;
import com.landaRen.sdk.platform.module.realname.RealNameManager;
import com.landaRen.support.http.APIException;
import com.landaRen.support.http.SimpleSubscriber;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.PreferenceTools;
import com.landaRen.support.utils.StringUtils;
import com.landaRen.support.utils.ToastUtils;
import com.taptap.sdk.AccessToken;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class AutoLoginNoticePresenter extends BaseMvpPresenter<AutoLoginNoticeActivity, AutoLoginNoticeModel> {

    /**
     * Defers verification of a stored account; created only on the stored-account path of
     * startVerify and set to null in onDestroy.
     */
    private Handler mTimeHandler;

    public AutoLoginNoticePresenter(AutoLoginNoticeActivity activity) {
        super(activity, new AutoLoginNoticeModel());
    }

    /**
     * Chooses the account to verify. When StringUtils.isEmpty returns false for uid, token and
     * loginAccount, they become a temporary account verified at once with isTemp true; otherwise
     * the first stored account is used, with isTemp false.
     */
    public void startVerify(String uid, String token, String loginAccount) {
        if (!StringUtils.isEmpty(uid, token, loginAccount)) {
            Account account = new Account();
            account.setToken(token);
            account.setUid(uid);
            // Type 2 matches neither 3 nor 4 in the private startVerify, so a temporary account
            // always takes the token-verification branch.
            account.setType(2);
            account.setLoginAccount(loginAccount);
            startVerify(account, true);
            return;
        }
        // A null result means no account is stored, and check has already opened phone login, so
        // nothing remains to do here.
        Account account = check();
        if (account == null) {
            return;
        }
        mTimeHandler = new Handler();
        // The zero delay still puts verification on a later turn of this thread's looper instead
        // of running it inside this call.
        mTimeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startVerify(account, false);
            }
        }, 0);
    }

    /**
     * Returns the first stored account and shows its login account on the activity; with no stored
     * account it opens phone login and returns null.
     */
    private Account check() {
        Account account = DBManager.getInstance().getFirst();
        if (account == null) {
            LoginManager.getInstance().phoneLogin(null);
            return null;
        } else {
            mActivity.setAccount(account.getLoginAccount());
        }
        return account;
    }

    /**
     * Dispatches on account type: 3 is guest, 4 is TapTap, and every other type, including
     * temporary type 2, uses token verification.
     */
    private void startVerify(final Account account, final boolean isTemp) {
        if (account.getType() == 3) {
            Map<String, Object> str = new HashMap<>();
            str.put("client", "Android");
            str.put("device", SdkConfig.getInstance().getGameConfig().getDeviceId());

            // The guest request body holds only client and device id and is passed through
            // completeSign before sending.
            Subscription subscription = mModel.guestLogin(HttpCompleteUtils.Companion.completeSign(str)).subscribe(
                    new SimpleSubscriber<GuestLoginEntity>(mActivity.getSdkActivity().getApplicationContext()) {
                        @Override
                        public void call(GuestLoginEntity guestLoginEntity) {
                            mActivity.getSdkActivity().finish();
                            Account account = guestLoginEntity.obtainGuest();
                            // The account returned by saveGuestAccount becomes current, and
                            // loginResult gets true as its third argument here, where the other
                            // success paths pass false.
                            SdkConfig.getInstance().setCurrentAccount(DBManager.getInstance().saveGuestAccount(account));
                            LoginManager.getInstance().loginResult(account.getUid(), account.getToken(), true);
                            LoginSuccessTipsManager.getInstance().showOld();
                            MDKTools.analysisReport("autologin_success");
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            super.onError(throwable);
                            // Marks login_status true and falls back to the selection UI, not to
                            // phone or account login as the other branches do.
                            PreferenceTools.saveBoolean(mActivity.getSdkActivity(), "login_status", true);
                            LoginManager.getInstance().selectUi();
                            MDKTools.analysisReport("autologin_fail");
                        }
                    }
            );
            compositeSubscription.add(subscription);
        } else if (account.getType() == 4) {
            // A type-4 account needs a current TapTap access token; without one, the stored entry
            // is useless and is deleted.
            AccessToken token = AccessToken.getCurrentAccessToken();
            if (token == null) {
                LogUtils.d("access token is null");
                // After deletion, with no stored account left, isAccount chooses account login
                // over phone login; if others remain, selectUi lets the user pick one.
                DBManager.getInstance().deleteById(account.getId());
                if (DBManager.getInstance().getFirst() == null) {
                    if (!SdkConfig.getInstance().getInitConfig().isAccount()) {
                        LoginManager.getInstance().phoneLogin(null);
                    } else {
                        LoginManager.getInstance().accountLogin(null);
                    }
                } else {
                    LoginManager.getInstance().selectUi();
                }
            } else {
                // A token missing its mac key or kid gets the same cleanup as a missing token,
                // plus a re_login toast and login_status set to true.
                if (StringUtils.isEmpty(token.mac_key, token.kid)) {
                    PreferenceTools.saveBoolean(SdkConfig.getInstance().getActivity(), "login_status", true);
                    ToastUtils.show(mActivity.getSdkActivity(), MDKTools.getString("re_login"));
                    DBManager.getInstance().deleteById(account.getId());
                    if (DBManager.getInstance().getFirst() == null) {
                        if (!SdkConfig.getInstance().getInitConfig().isAccount()) {
                            LoginManager.getInstance().phoneLogin(null);
                        } else {
                            LoginManager.getInstance().accountLogin(null);
                        }
                    } else {
                        LoginManager.getInstance().selectUi();
                    }
                } else {
                    // Starts TapTap verification with a success callback and an error callback; a
                    // null return is handled below as a failed start.
                    Subscription subscription = TapTapManager.Companion.getInstance().compileNoProgressPresenterVerify(mActivity.getSdkActivity(), mModel, token.mac_key, token.kid, new Function1<PhoneLoginEntity, Unit>() {
                        @Override
                        public Unit invoke(PhoneLoginEntity phoneLoginEntity) {
                            // When device authorization is required, the stored account is kept,
                            // but the user is sent to manual login with a re_login toast.
                            if (phoneLoginEntity.isDeviceGrantRequired()) {
                                MDKTools.analysisReport("autologin_fail");
                                /// 拦截了
                                PreferenceTools.saveBoolean(SdkConfig.getInstance().getActivity(), "login_status", true);
                                if (!SdkConfig.getInstance().getInitConfig().isAccount()) {
                                    LoginManager.getInstance().phoneLogin(null);
                                } else {
                                    LoginManager.getInstance().accountLogin(null);
                                }
                                ToastUtils.show(mActivity.getSdkActivity(), MDKTools.getString("re_login"));
                                return null;
                            }
                            // The server account is converted and given the stored login account
                            // and type 4 before being saved; goRealNameOrSuccess saves it again.
                            Account tapAccount = phoneLoginEntity.getAccount().toTapTapAccount();
                            tapAccount.setLoginAccount(account.getLoginAccount());
                            tapAccount.setType(4);
                            SdkConfig.getInstance().setCurrentAccount(
                                    DBManager.getInstance().saveOrUpdate(tapAccount)
                            );
                            goRealNameOrSuccess(phoneLoginEntity, tapAccount);
                            return null;
                        }
                    }, new Function1<Throwable, Unit>() {
                        @Override
                        public Unit invoke(Throwable throwable) {
                            if (throwable instanceof APIException) {
                                APIException exception = (APIException) throwable;
                                /// 错误码 -288 删除账号
                                if (exception.getCode() == -288) {
                                    DBManager.getInstance().deleteById(account.getId());
                                }
                            }
                            PreferenceTools.saveBoolean(SdkConfig.getInstance().getActivity(), "login_status", true);
                            if (!SdkConfig.getInstance().getInitConfig().isAccount()) {
                                LoginManager.getInstance().phoneLogin(null);
                            } else {
                                LoginManager.getInstance().accountLogin(null);
                            }
                            MDKTools.analysisReport("autologin_fail");
                            return null;
                        }
                    });
                    // No subscription was created, so this is treated like a missing key: report,
                    // toast, delete the account and pick the next login screen.
                    if (subscription == null) {
                        MDKTools.analysisReport("taptap mac key or kid is empty");
                        PreferenceTools.saveBoolean(SdkConfig.getInstance().getActivity(), "login_status", true);
                        ToastUtils.show(mActivity.getSdkActivity(), MDKTools.getString("re_login"));
                        DBManager.getInstance().deleteById(account.getId());
                        if (DBManager.getInstance().getFirst() == null) {
                            if (!SdkConfig.getInstance().getInitConfig().isAccount()) {
                                LoginManager.getInstance().phoneLogin(null);
                            } else {
                                LoginManager.getInstance().accountLogin(null);
                            }
                        } else {
                            LoginManager.getInstance().selectUi();
                        }
                    } else {
                        compositeSubscription.add(subscription);
                    }
                }
            }
        } else {
            // Verifies the uid and token with the server; this covers stored phone and account
            // logins as well as the temporary account.
            Subscription subscription = mModel.verifyToken(account.getUid(), account.getToken())
                    .subscribe(new SimpleSubscriber<PhoneLoginEntity>(mActivity.getSdkActivity()) {

                        @Override
                        public void call(PhoneLoginEntity phoneLoginEntity) {
                            // The temporary flow clears the old auto-login preference and
                            // LoginManager state on success and on error alike.
                            if (isTemp) {
                                PreferenceTools.removeString(mActivity.getSdkActivity().getApplicationContext(), "mdk_old_auto_login");
                                LoginManager.getInstance().clearOldAutoLogin();
                            }
                            if (phoneLoginEntity.isDeviceGrantRequired()) {
                                MDKTools.analysisReport("autologin_fail");
                                /// 拦截了
                                PreferenceTools.saveBoolean(SdkConfig.getInstance().getActivity(), "login_status", true);
                                // Type 1 goes back to phone login and every other type to account
                                // login. The type and login account are stored on LoginManager
                                // after that screen is opened.
                                if (account.getType() == 1) {
                                    LoginManager.getInstance().phoneLogin(null);
                                } else {
                                    LoginManager.getInstance().accountLogin(null);
                                }
                                LoginManager.getInstance().type = account.getType(isTemp);
                                LoginManager.getInstance().account = account.getLoginAccount();
                                ToastUtils.show(mActivity.getSdkActivity(), MDKTools.getString("re_login"));
                                return;
                            }
                            // The returned account takes the type from getType(isTemp) and keeps
                            // the login account that was verified.
                            Account backAccount = phoneLoginEntity.getAccount().toAccount();
                            backAccount.setType(account.getType(isTemp));
                            backAccount.setLoginAccount(account.getLoginAccount());
                            /* 是否需要绑定安全手机 */
                            if (phoneLoginEntity.isSafeMobileRequired()) {
                                BindManager.Companion.getInstance().bindSafePhone(new BindSafePhoneCallback() {
                                    @Override
                                    public void onSuccess() {
                                        goRealNameOrSuccess(phoneLoginEntity, backAccount);
                                    }

                                    @Override
                                    public void onFailed() {
                                        mActivity.getSdkActivity().finish();
                                        LoginManager.getInstance().selectUi();
                                    }
                                }, backAccount.getUid(), backAccount.getToken());
                            } else {
                                goRealNameOrSuccess(phoneLoginEntity, backAccount);
                            }
                        }

                        @Override
                        public String getAPIExceptionShow() {
                            return MDKTools.getString("token_invalid");
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            super.onError(throwable);
                            if (isTemp) {
                                PreferenceTools.removeString(mActivity.getSdkActivity().getApplicationContext(), "mdk_old_auto_login");
                                LoginManager.getInstance().clearOldAutoLogin();
                            }
                            if (throwable instanceof APIException) {
                                APIException exception = (APIException) throwable;
                                /// token 错误 删除账号
                                if (exception.isTokenInvalid() && !isTemp) {
                                    DBManager.getInstance().deleteById(account.getId());
                                }
                            }
                            PreferenceTools.saveBoolean(SdkConfig.getInstance().getActivity(), "login_status", true);
                            if (account.getType() == 1) {
                                LoginManager.getInstance().phoneLogin(null);
                            } else {
                                LoginManager.getInstance().accountLogin(null);
                            }
                            LoginManager.getInstance().type = account.getType();
                            LoginManager.getInstance().account = account.getLoginAccount();
                            MDKTools.analysisReport("autologin_fail");
                        }
                    });
            compositeSubscription.add(subscription);
        }
    }

    /**
     * Saves the account as current and finishes the activity. If the server says the account is
     * not real-name verified and needIdentity holds for its mobile, real-name verification opens.
     * Otherwise the login result is reported with false and the returning-user tip is shown.
     */
    public void goRealNameOrSuccess(PhoneLoginEntity phoneLoginEntity, Account backAccount) {
        SdkConfig.getInstance().setCurrentAccount(DBManager.getInstance().saveOrUpdate(backAccount));
        mActivity.getSdkActivity().finish();
        if ((
                !phoneLoginEntity.getAccount().isRealName()) && (SdkConfig.getInstance().getInitConfig().needIdentity(backAccount.getMobile()))
        ) {
            RealNameManager.getInstance().open(new RealNameCallback() {
                @Override
                public void onSuccess() {
                    MDKTools.analysisReport("autologin_success");
                }

                @Override
                public void onFailed() {
                    MDKTools.analysisReport("autologin_fail");
                }
            }, 1);
        } else {
            MDKTools.analysisReport("autologin_success");
            LoginManager.getInstance().loginResult(backAccount.getUid(), backAccount.getToken(), false);
            LoginSuccessTipsManager.getInstance().showOld();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the handler reference after the base presenter's cleanup.
        mTimeHandler = null;
    }
}
