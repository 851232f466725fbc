/*
 * Runs the network side of the phone-login screen: guest login, TapTap verification, and hooks for
 * captcha and success reporting. Requests go through mModel, and each resulting Subscription is
 * added to compositeSubscription from the base presenter so they can be released together. On
 * success the new account is saved through DBManager, and the saved value becomes the current
 * account in SdkConfig before any UI follow-up runs. The activity is used both for UI callbacks
 * and as the host for progress dialogs and toasts.
 */
package com.landaRen.sdk.platform.module.login;

import okhttp3.RequestBody;
import rx.Subscription;
import com.landaRen.sdk.platform.callback.RealNameCallback;
import com.landaRen.sdk.platform.common.third.TapTapManager;
import com.landaRen.sdk.platform.common.utils.DBManager;
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.config.SdkConfig;
import com.landaRen.sdk.platform.entity.Account;
import com.landaRen.sdk.platform.entity.GuestLoginEntity;
import com.landaRen.sdk.platform.entity.PhoneLoginEntity;
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager;
import com.landaRen.sdk.platform.module.realname.RealNameManager;
import com.landaRen.support.http.APIException;
import com.landaRen.support.http.ProgressSubscriber;
import com.landaRen.support.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class PhoneLoginPresenter extends BasePhoneLoginPresenter<PhoneLoginActivity, PhoneLoginModel> {
    public PhoneLoginPresenter(PhoneLoginActivity mActivity) {
        super(mActivity, new PhoneLoginModel());
    }

    /**
     * gust login
     */
    public void guestLogin() {
        // Only the client and device keys are sent; completeSign turns the map into a signed
        // RequestBody.
        Map<String, Object> params = new HashMap<>();
        params.put("client", "Android");
        params.put("device", SdkConfig.getInstance().getGameConfig().getDeviceId());
        HttpCompleteUtils.Companion companion = HttpCompleteUtils.Companion;
        RequestBody body = companion.completeSign(params);
        // ProgressSubscriber shows a dialog with getNoticeText while the request runs, then
        // delivers the parsed entity to call.
        Subscription subscription = mModel.guestLogin(body).subscribe(new ProgressSubscriber<GuestLoginEntity>(mActivity.getSdkActivity()) {
            @Override
            public void call(GuestLoginEntity loginEntity) {
                Account guest = loginEntity.obtainGuest();
                // The value returned by saveGuestAccount, not the raw guest object, becomes the
                // current account, so later readers see the stored form.
                SdkConfig.getInstance().setCurrentAccount(DBManager.getInstance().saveGuestAccount(guest));
                LoginManager.getInstance().showBindAccountTips(mActivity.getSdkActivity(), true);
            }

            @Override
            public String getNoticeText() {
                return MDKTools.getString("guest_login_request");
            }

            @Override
            public void onError(Throwable e) {
                // A guest-full APIException shows its description on the activity. The dialog is
                // dismissed here because super.onError, which would otherwise handle it, is
                // skipped. Every other error takes the default path.
                if (e instanceof APIException && ((APIException) e).isGuestFull()) {
                    mActivity.guestFull(((APIException) e).getDescrible());
                    dismissDialog();
                } else {
                    super.onError(e);
                }

            }
        });
        compositeSubscription.add(subscription);
    }

    public void taptapVerify(String macKey, String kid) {
        // compilePresenterVerify receives the mac key, kid, a success callback and a failure
        // callback. It returns either a subscription or null, and null is handled below.
        Subscription taptapSubscription = TapTapManager.Companion.getInstance().compilePresenterVerify(mActivity.getSdkActivity(), mModel, macKey, kid, (Function1<PhoneLoginEntity, Unit>) loginEntity -> {
            Account taptap = loginEntity.getAccount().toTapTapAccount();
            // The nickname is used as the login account name before the account is saved with type
            // 4.
            taptap.setLoginAccount(taptap.getNickName());
            taptap.setType(4);
            SdkConfig.getInstance().setCurrentAccount(DBManager.getInstance().saveTapTapAccount(taptap));
            // The host activity is finished before branching, so both the real-name path and the
            // result path run with this screen closed.
            mActivity.getSdkActivity().finish();
            // The real-name flow opens only when the account is not real-name and the init config
            // requires identity for this mobile. On that path no loginResult is reported here.
            if (!loginEntity.getAccount().isRealName() && SdkConfig.getInstance().getInitConfig().needIdentity(taptap.getMobile())) {
                RealNameManager.getInstance().open(new RealNameCallback() {
                    @Override
                    public void onSuccess() {
    
                    }
    
                    @Override
                    public void onFailed() {
    
                    }
                }, 5);
            } else {
                // The uid and token go to LoginManager, then the returning-user tips appear, and
                // then loginSuccess logs its event.
                LoginManager.getInstance().loginResult(loginEntity.getAccount().getUid(), loginEntity.getAccount().getToken(), false);
                LoginSuccessTipsManager.getInstance().showOld();
                PhoneLoginPresenter.this.loginSuccess();
            }
            return null;
        }, (Function1<Throwable, Unit>) throwable -> null);

        // A null subscription means verification never started. It is reported with a fixed
        // analysis message and shown to the user as a failed login; only a real subscription is
        // tracked.
        if(taptapSubscription == null) {
            MDKTools.analysisReport("taptap mac key or kid is empty");
            ToastUtils.show(mActivity.getSdkActivity(), MDKTools.getString("login_failed"));
        } else {
            compositeSubscription.add(taptapSubscription);
        }
    }

    @Override
    public void getCaptchaSuccess(String account) {
        MDKTools.analysisReport("sms_send");
        mActivity.getCaptchaSuccess();
    }

    @Override
    protected void loginSuccess() {
        MDKTools.analysisReport("sms_success");
    }
}
