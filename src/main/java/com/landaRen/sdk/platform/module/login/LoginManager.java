/*
 * Drives the SDK login flow through one shared instance. login() picks a path from stored state: a
 * direct account/password request, the auto-login notice, the select page, or a phone or account
 * login page, each opened as SdkActivity with a "model" extra naming the screen class. Outcomes
 * come back through loginResult() or loginFailed(), which report to the LoginCallback held in
 * mCallback, so a callback must be stored (by login, setCallback or a page opener) before a result
 * arrives. A token/uid/username triple is kept both in memory and in preferences under
 * "mdk_old_auto_login" for auto login, and checkUserState refreshes the current account from the
 * verify endpoint.
 */
package com.landaRen.sdk.platform.module.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torvinor.framework.trace.FrameworkTracker;
import com.torvinor.support.base.info.SDKInfo;
import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.callback.CheckUserStateCallback;
import com.landaRen.sdk.platform.callback.LoginCallback;
import com.landaRen.sdk.platform.common.utils.DBManager;
import com.landaRen.sdk.platform.common.utils.HttpUtils;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.config.SdkConfig;
import com.landaRen.sdk.platform.constants.MdkDomain;
import com.landaRen.sdk.platform.entity.Account;
import com.landaRen.sdk.platform.entity.LoginEntity;
import com.landaRen.sdk.platform.entity.PhoneLoginEntity;
import com.landaRen.sdk.platform.module.init.InitManager;
import com.landaRen.sdk.platform.module.other.GuestBindTipsManager;
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager;
import com.landaRen.sdk.platform.module.realname.RealNameManager;
import com.landaRen.sdk.platform.module.web.WebManager;
import com.landaRen.support.http.SimpleCallback;
import com.landaRen.support.utils.GsonUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.PreferenceTools;
import com.landaRen.support.utils.RSAUtils;
import com.landaRen.support.utils.StringUtils;
import com.landaRen.support.utils.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {
    /**
     * Compared with SDKInfo's client type; a match turns on the cloud-game branches and sets the
     * last flag passed to onSuccess.
     */
    private static final int CLOUD_CLIENT = 8;
    /**
     * Set true when login() takes a stored-state path and set false again in loginResult;
     * loginFailed leaves it as it is.
     */
    public boolean logining;
    /**
     * Receives the results of loginResult and loginFailed; the page openers replace it only when
     * they are given a non-null callback.
     */
    private LoginCallback mCallback;
    /**
     * When both auto fields are non-empty, login() sends them straight to loginByAccount without
     * showing a page; volatile so that a value written on another thread is seen by the caller of
     * login().
     */
    public volatile String autoPassword;
    public volatile String autoUsername;
    /**
     * In-memory copy of the auto-login triple; login() reloads it from preferences only while it
     * is empty, and clearOldAutoLogin blanks it.
     */
    private String oldAutoUid;
    private String oldAutoToken;
    private String oldAutoAccount;
    public int type;// 0:邮箱，1:手机号
    /**
     * Prefill read by PhoneLoginActivity when type is 1; clearAccount resets both fields.
     */
    public String account;

    /**
     * Bound to the main looper so that the delayed onSuccess in loginResult runs on the UI thread.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    private LoginManager() {
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches Inner, and the JVM runs
     * that class initialisation once even with concurrent callers.
     */
    private static class Inner {
        private static final LoginManager INSTANCE = new LoginManager();
    }

    public static LoginManager getInstance() {
        return Inner.INSTANCE;
    }

    /**
     * A null callback is only logged, because no one could be told. Missing init or a missing
     * activity fails through the callback before anything is stored, so mCallback keeps its old
     * value in those cases.
     */
    public void login(LoginCallback callback) {
        if (callback == null) {
            LogUtils.w("Game calls login but the callback is null.Game should check please!");
            return;
        }
        if (!InitManager.getInstance().isInit()) {
            callback.onFailed(-1, "please init first");
            return;
        }
        if (MDKTools.isActivityEmpty()) {
            callback.onFailed(-1, "please init first");
            return;
        }
        FrameworkTracker.log(FrameworkTracker.getUSER_CHANNEL_LOGIN());

        mCallback = callback;

        // Example: autoUsername "u" with autoPassword "p" sends the request at once; if either is
        // empty, the stored-account checks below run instead.
        if (!TextUtils.isEmpty(autoUsername) && !TextUtils.isEmpty(autoPassword)) {
            loginByAccount(autoUsername, autoPassword);
            return;
        }
        Account account = DBManager.getInstance().getFirst();

        logining = true;
        // With a stored account, login_status false leads to the auto-login notice and true leads
        // to the select page.
        boolean status = PreferenceTools.getBoolean(SdkConfig.getInstance().getActivity(), "login_status");
        if (account != null) {//本地已经登录
            if (!status) {
                autoLogin();
            } else {
                selectUi();
            }
        } else {
            // Preferences are parsed only when the in-memory triple is empty and an activity
            // exists to read them with; malformed JSON is logged and leaves the triple unchanged.
            if (StringUtils.isEmpty(oldAutoToken, oldAutoUid, oldAutoAccount) && !MDKTools.isActivityEmpty()) {
                String json = PreferenceTools.getString(SdkConfig.getInstance().getActivity(), "mdk_old_auto_login");
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String token = jsonObject.optString("token");
                        String uid = jsonObject.optString("uid");
                        String username = jsonObject.optString("username");
                        // The three values are cached together or not at all, depending on
                        // StringUtils.isEmpty.
                        if (!StringUtils.isEmpty(token, uid, username)) {
                            oldAutoToken = token;
                            oldAutoUid = uid;
                            oldAutoAccount = username;
                        }
                    } catch (JSONException e) {
                        LogUtils.w(e);
                    }
                }
            }
            if (!StringUtils.isEmpty(oldAutoUid, oldAutoToken, oldAutoAccount)) {
                // The argument order is token, uid, name, which differs from setOldAutoLogin's
                // username, token, uid.
                autoLogin(oldAutoToken, oldAutoUid, oldAutoAccount);
                return;
            }
            // With no saved login of any kind, isNormal selects the phone page; otherwise the
            // account page opens with a null callback, which keeps the one stored above.
            if (!SdkConfig.getInstance().getInitConfig().isNormal()) {
                accountLogin(null);
            } else {
                phoneLogin(callback);
            }
        }
    }

    /**
     * A null callback keeps the current mCallback, so the pages can reopen each other without
     * losing the game's callback.
     */
    public void phoneLogin(LoginCallback callback) {
        if (callback != null) {
            mCallback = callback;
        }
        Intent intent = new Intent(SdkConfig.getInstance().getActivity(), SdkActivity.class);
        intent.putExtra("model", PhoneLoginActivity.class.getName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        SdkConfig.getInstance().getActivity().startActivity(intent);
    }

    public void accountLogin(LoginCallback callback) {
        accountLogin(callback, false);
    }

    /**
     * back is passed as an extra for the account page to read.
     */
    public void accountLogin(LoginCallback callback, boolean back) {
        if (callback != null) {
            mCallback = callback;
        }
        Intent intent = new Intent(SdkConfig.getInstance().getActivity(), SdkActivity.class);
        intent.putExtra("back", back);
        intent.putExtra("model", AccountLoginActivity.class.getName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        SdkConfig.getInstance().getActivity().startActivity(intent);
    }

    /**
     * The account page prefilled with the username a web page (forget password) hands back.
     */
    public void accountLoginWithUsername(String username) {
        Intent intent = new Intent(SdkConfig.getInstance().getActivity(), SdkActivity.class);
        intent.putExtra("username", username);
        intent.putExtra("model", AccountLoginActivity.class.getName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        SdkConfig.getInstance().getActivity().startActivity(intent);
    }

    /**
     * 登录页选择页面
     */
    public void selectUi() {
        // The model is given as a string literal, so renaming SelectUiActivity also means updating
        // this literal and the one in PhoneLoginActivity.getBackModel.
        Intent intent = new Intent(SdkConfig.getInstance().getActivity(), SdkActivity.class);
        intent.putExtra("model", "com.landaRen.sdk.platform.module.login.SelectUiActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        SdkConfig.getInstance().getActivity().startActivity(intent);
    }

    /**
     * 自动登录
     */
    public void autoLogin() {
        autoLogin(null, null, null);
    }

    /**
     * Credentials are attached only when StringUtils.isEmpty does not report the triple as empty;
     * autoLogin() passes three nulls, so in that case the notice page gets no token, uid or
     * username extras.
     */
    public void autoLogin(String token, String uid, String accountName) {
        Intent intent = new Intent(SdkConfig.getInstance().getActivity(), SdkActivity.class);
        intent.putExtra("model", AutoLoginNoticeActivity.class.getName());
        if (!StringUtils.isEmpty(token, uid, accountName)) {
            intent.putExtra("token", token);
            intent.putExtra("uid", uid);
            intent.putExtra("username", accountName);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        SdkConfig.getInstance().getActivity().startActivity(intent);
    }

    public void showRegisterTips(Activity activity) {
        // The default notice value 1 is sent as the "type" extra.
        showRegisterTips(activity, 1);
    }

    public void showRegisterTips(Activity activity, int notice) {
        // The intent is built with the SDK activity as its context but is started from the given
        // activity, and only NEW_TASK is set, without CLEAR_TOP.
        Intent intent = new Intent(SdkConfig.getInstance().getActivity(), SdkActivity.class);
        intent.putExtra("model", RegisterTipsActivity.class.getName());
        intent.putExtra("type", notice);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public void showBindAccountTips(Activity activity, boolean hasCloseBtn) {
        // An empty text is passed when the caller gives none.
        showBindAccountTips(activity, hasCloseBtn, "");
    }

    public void showBindAccountTips(Activity activity, boolean hasCloseBtn, String text) {
        GuestBindTipsManager.Companion.getInstance().show(activity, hasCloseBtn, text);
    }

    public void destroyBindAccountTips() {
        GuestBindTipsManager.Companion.getInstance().destroy();
    }

    public void startLoginVerify(Activity activity, String account, int type, boolean isBind, boolean isSafety) {
        // The cast selects the Intent overload; a bare null would match both six-argument
        // overloads and would not compile.
        startLoginVerify(activity, account, type, isBind, isSafety, (Intent) null);
    }

    public void startLoginVerify(Activity activity, String account, int type, boolean isBind, boolean isSafety, Intent data) {
        startLoginVerify(activity, account, type, isBind, isSafety, data, null);
    }

    public void startLoginVerify(Activity activity, String account, int type, boolean isBind, boolean isSafety, PhoneLoginEntity entity) {
        startLoginVerify(activity, account, type, isBind, isSafety, null, entity);
    }

    /**
     * The account always goes under "phone", whatever the type, and the login answer under
     * "KEY_ENTITY". The extras from data are merged last, so a key in data with the same name
     * overrides the fixed ones.
     */
    public void startLoginVerify(Activity activity, String account, int type, boolean isBind, boolean isSafety, Intent data, PhoneLoginEntity entity) {
        Intent intent = new Intent(activity, SdkActivity.class);
        intent.putExtra("KEY_ENTITY", entity);
        intent.putExtra("model", "com.landaRen.sdk.platform.module.other.AccountVerifyActivity");
        intent.putExtra("account_verify_type", type);
        intent.putExtra("bind", isBind);
        intent.putExtra("phone", account);
        intent.putExtra("safety", isSafety);
        if (data != null) {
            intent.putExtras(data);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public void showLoginUI() {
        selectUi();
    }


    public void showWeb(String url) {
        // WebManager.load receives the url, AccountLoginActivity's class name, null and the
        // "forget_pwd" string.
        WebManager.getInstance().load(url, AccountLoginActivity.class.getName(), null, MDKTools.getString("forget_pwd"));
    }

    /**
     * 用户帐号密码登录，密码采用加密方式传递
     */
    public void loginByAccount(String account, String pwd) {
        Map<String, Object> loginParams = new HashMap<>();
        loginParams.put("account", account);
        // The password is RSA-encrypted with the embedded public key, and is_crypto tells the
        // endpoint so; the account name is sent as it is.
        loginParams.put("password", RSAUtils.encryptByPublicKey(pwd, "MIGfMA0GCStBWKu8MLZQKOFRD4ITWWESqFIOxUYRmphvRVPR6ZTxe/zamQM+FQs2rT9AsfQIoowd4WNX9uWzRVrAzctxGlvfGXXMcZJ6J2pqRKA3nOF3bBra8kRrB0gm\n8XaMZlvjko63nFVnjj3PkcZJQomWBUCG74ZjMwVWI9Bs/bjtSrawfLJSnGKmBm+B\nMqGj51cImSZbrb+aJUXICIRZ\n"));
        loginParams.put("is_crypto", true);
        HttpUtils.INSTANCE.post(MdkDomain.baseSdkLogin + "mdk/shield/api/login", loginParams, new SimpleCallback<PhoneLoginEntity>() {

            @Override
            public void onUiSuccess(PhoneLoginEntity data) {
                // Inside this callback, account is still the name the user typed, which is stored
                // as the login account with type 2; account1 is the entity built from the
                // response.
                LoginEntity loginEntity = data.getAccount();
                Account account1 = loginEntity.toAccount();
                account1.setLoginAccount(account);
                account1.setType(2);
                // The instance returned by saveOrUpdate, not account1, becomes the current
                // account, so later reads see what the database holds.
                Account account2 = DBManager.getInstance().saveOrUpdate(account1);
                SdkConfig.getInstance().setCurrentAccount(account2);
                // If the account lacks real name and the init config requires identity for this
                // mobile, the real-name page opens with 1, and loginResult is not called on this
                // path.
                if (!loginEntity.isRealName() && SdkConfig.getInstance()
                        .getInitConfig()
                        .needIdentity(account1.getMobile())) {
                    RealNameManager.getInstance().open(1);
                } else {
                    loginResult(loginEntity.getUid(), loginEntity.getToken(), false);
                    LoginSuccessTipsManager.getInstance().showOld();
                }


            }

            @Override
            public void onUiFailure(int statusCode, String msg) {
                loginFailed(statusCode, msg);
            }
        });

    }

    public LoginCallback getCallback() {
        return mCallback;
    }

    public void setCallback(LoginCallback callback) {
        this.mCallback = callback;
    }

    /**
     * The tracker and the bind and real-name callbacks run at once, and onSuccess follows 500 ms
     * later, so those InitManager callbacks reach the game before onSuccess.
     */
    public void loginResult(final String uid, final String token, final boolean isGuest) {
        logining = false;
        FrameworkTracker.log(FrameworkTracker.getUSER_CHANNEL_LOGIN_SUCCESS());
        if (mCallback != null) {
            final Account account = SdkConfig.getInstance().getCurrentAccount();
            if (account != null) {
                if (!TextUtils.isEmpty(account.getMobile())) {// 不为空表示绑定
                    InitManager.getInstance().callBindCallback(uid);
                }
                if (!TextUtils.isEmpty(account.getIdentityCard())) {// 不为空表示实名了
                    InitManager.getInstance().callRealNameCallback(uid);
                }
            }
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // mCallback and isNewAccount(true) are read when the runnable runs, not when
                    // it is posted; the last flag is true only for the cloud client type.
                    mCallback.onSuccess(uid, token, isGuest, account != null && account.isNewAccount(true), SDKInfo.INSTANCE.getClientType() == CLOUD_CLIENT);
                }
            }, 500);
        }
    }

    /**
     * Unlike loginResult, this calls the callback at once, with no delay.
     */
    public void loginFailed(int errCode, String msg) {
        FrameworkTracker.log(FrameworkTracker.getUSER_CHANNEL_LOGIN_FAILED());
        if (mCallback != null) {
            mCallback.onFailed(errCode, msg);
        }
    }

    /**
     * In the cloud game client the login is kept as the auto-login triple, so the next start of the
     * client (on whatever machine) logs in with it.
     */
    public void loginWithCloudGame() {
        Account account = SdkConfig.getInstance().getCurrentAccount();
        if (SDKInfo.INSTANCE.getClientType() == CLOUD_CLIENT && account != null) {
            // The arguments follow setOldAutoLogin's order: username, token, uid.
            setOldAutoLogin(account.getLoginAccount(), account.getToken(), account.getUid());
        }
    }

    /**
     * Both steps are needed: if only the memory copy were blanked, login() would reload the triple
     * from preferences, because it rereads them while the fields are empty.
     */
    public void logoutWithCloudGame() {
        if (SDKInfo.INSTANCE.getClientType() == CLOUD_CLIENT && !MDKTools.isActivityEmpty()) {
            PreferenceTools.removeString(SdkConfig.getInstance().getActivity(), "mdk_old_auto_login");
            clearOldAutoLogin();
        }
    }

    public void clearAccount() {
        // A type of 0 and a null account stop PhoneLoginActivity from prefilling the phone field.
        type = 0;
        account = null;
    }

    /**
     * The memory fields are set before the activity check, so without an activity the triple still
     * serves this process but is not saved. Example: ("u", "t", "1") stores
     * {"token":"t","uid":"1","username":"u"} under mdk_old_auto_login.
     */
    public void setOldAutoLogin(String username, String token, String uid) {
        if (StringUtils.isEmpty(username, token, uid)) {
            LogUtils.w("token , uid or account is empty");
            return;
        }
        oldAutoToken = token;
        oldAutoUid = uid;
        oldAutoAccount = username;
        if (MDKTools.isActivityEmpty()) {
            LogUtils.w("setOldAutoLogin activity is null");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("token", token);
            jsonObject.putOpt("uid", uid);
            jsonObject.putOpt("username", username);
        } catch (JSONException e) {
            LogUtils.w(e);
        }
        PreferenceTools.saveString(SdkConfig.getInstance().getActivity(), "mdk_old_auto_login", jsonObject.toString());
    }

    public void clearOldAutoLogin() {
        // The fields get blank strings rather than null; login() treats them as empty and rereads
        // preferences, so the stored JSON must also be removed to stop auto login.
        oldAutoUid = "";
        oldAutoToken = "";
        oldAutoAccount = "";
    }

    /**
     * 检测账号是否已认证
     */
    public void checkUserState(final CheckUserStateCallback userCheck) {
        // With no current account the callback is never called; only a toast or log is shown.
        if (SdkConfig.getInstance().getCurrentAccount() == null) {
            MDKTools.toastOrLog(MDKTools.getString("login_first"));
            return;
        }

        Map<String, Object> loginParams = new HashMap<>();
        final Account current = SdkConfig.getInstance().getCurrentAccount();
        loginParams.put("uid", current.getUid());
        loginParams.put("token", current.getToken());
        // If userCheck is null, both handlers return early, so the response is dropped and the
        // stored account is not refreshed.
        HttpUtils.INSTANCE.post(MdkDomain.baseSdkLogin + "mdk/shield/api/verify", loginParams, new SimpleCallback<PhoneLoginEntity>() {

            @Override
            public void onUiSuccess(PhoneLoginEntity data) {
                if (!Tools.isNotNull(userCheck)) {
                    return;
                }
                // The response is written back only while login_status is false, and it takes the
                // login account and type from the current account.
                if (!PreferenceTools.getBoolean(SdkConfig.getInstance().getActivity(), "login_status")) {
                    Account account = data.getAccount().toAccount();
                    account.setLoginAccount(current.getLoginAccount());
                    account.setType(current.getType());
                    Account account2 = DBManager.getInstance().saveOrUpdate(account);
                    SdkConfig.getInstance().setCurrentAccount(account2);
                }
                // Success reports the server's values; failure falls back to the cached account's
                // getNotNull values, so the callback fires in either case.
                userCheck.onResult(data.getAccount().getEmail(), data.getAccount().getMobile(), data.getAccount().getIdentityCard(), data.getAccount().getEmailVerify());
            }

            @Override
            public void onUiFailure(int statusCode, String msg) {
                if (!Tools.isNotNull(userCheck)) {
                    return;
                }
                userCheck.onResult(current.getNotNullEmail(), current.getNotNullMobile(), current.getNotNullIdentityCard(), current.getNotNullEmailVerify());
            }
        });
    }

    /**
     * 检测账号是否已认证
     */
    public String checkUserState() {
        // The keys start as empty strings so the JSON always holds all four keys; with no account,
        // that is the whole result.
        Map<String, String> map = new HashMap<>();
        map.put("email", "");
        map.put("mobile", "");
        map.put("idcard", "");
        map.put("is_email_verify", "");
        if (SdkConfig.getInstance().getCurrentAccount() == null) {
            MDKTools.toastOrLog(MDKTools.getString("login_first"));
            return GsonUtils.toString(map);
        }

        // The method returns at once from the cached account, and the verify request below updates
        // the stored account only afterwards. A call therefore returns the values from before the
        // response, and a later call sees the refreshed ones.
        map.put("email", SdkConfig.getInstance().getCurrentAccount().getNotNullEmail());
        map.put("mobile", SdkConfig.getInstance().getCurrentAccount().getNotNullMobile());
        map.put("idcard", SdkConfig.getInstance().getCurrentAccount().getNotNullIdentityCard());
        map.put("is_email_verify", SdkConfig.getInstance().getCurrentAccount().getNotNullEmailVerify());
        Map<String, Object> loginParams = new HashMap<>();
        final Account current = SdkConfig.getInstance().getCurrentAccount();
        loginParams.put("uid", current.getUid());
        loginParams.put("token", current.getToken());
        HttpUtils.INSTANCE.post(MdkDomain.baseSdkLogin + "mdk/shield/api/verify", loginParams, new SimpleCallback<PhoneLoginEntity>() {

            @Override
            public void onUiSuccess(PhoneLoginEntity data) {
                if (!PreferenceTools.getBoolean(SdkConfig.getInstance().getActivity(), "login_status")) {
                    Account account = data.getAccount().toAccount();
                    account.setLoginAccount(current.getLoginAccount());
                    account.setType(current.getType());
                    Account account2 = DBManager.getInstance().saveOrUpdate(account);
                    SdkConfig.getInstance().setCurrentAccount(account2);
                }
            }

            @Override
            public void onUiFailure(int statusCode, String msg) {
                // Failure is only logged; the cached values already returned stand.
                LogUtils.d("check user state failed,code:"+statusCode+" msg:"+msg);
            }
        });
        return GsonUtils.toString(map);
    }
}
