/*
 * Binds the current guest account to the temporary account held in SdkConfig by sending a request
 * through the model's bind call. On success the temporary account is made current and saved, the
 * stored guest is deleted and the screen is finished, after which bind, real-name and tip
 * notifications go out with the bound uid. The request's subscription is added to the inherited
 * compositeSubscription.
 */
package com.landaRen.sdk.platform.module.bind;

import android.text.TextUtils;

import rx.Subscription;
import com.landaRen.sdk.platform.common.http.ApiContract;
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity;
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter;
import com.landaRen.sdk.platform.common.utils.DBManager;
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.config.SdkConfig;
import com.landaRen.sdk.platform.module.init.InitManager;
import com.landaRen.support.http.ProgressSubscriber;

import java.util.HashMap;

public class BaseBindPresenter<T extends BaseMvpActivity, M extends ApiContract.PhoneBinding> extends BaseMvpPresenter<T, M> {

    public BaseBindPresenter(T activity, M model) {
        super(activity, model);
    }

    /**
     * Needs both a current and a temporary account in SdkConfig; the guest id comes from the
     * current one, aid and token from the temporary one.
     */
    public void startBinding() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("guest_id", SdkConfig.getInstance().getCurrentAccount().getUid());
        map.put("device", SdkConfig.getInstance().getGameConfig().getDeviceId());
        map.put("aid", SdkConfig.getInstance().getTempAccount().getUid());
        map.put("region", SdkConfig.getInstance().getGameConfig().getRegion());
        map.put("token", SdkConfig.getInstance().getTempAccount().getToken());
        // The map is passed through completeSign before being sent, and the progress subscriber is
        // tied to the hosting SdkActivity.
        Subscription subscription = mModel.bind(HttpCompleteUtils.Companion.completeSign(map)).subscribe(new ProgressSubscriber<Object>(mActivity.getSdkActivity()) {

            @Override
            public void call(Object response) {
                // Ids and token are captured before temp2Current changes the accounts, so the
                // values passed on below are the ones the request was sent with.
                String sourceId = SdkConfig.getInstance().getCurrentAccount().getUid();
                String targetId = SdkConfig.getInstance().getTempAccount().getUid();
                String token = SdkConfig.getInstance().getTempAccount().getToken();
                SdkConfig.getInstance().temp2Current();
                DBManager.getInstance().saveOrUpdate(SdkConfig.getInstance().getCurrentAccount());
                DBManager.getInstance().deleteGuest();
                mActivity.getSdkActivity().finish();
                // Bind and real-name callbacks fire only when the account now current has a
                // non-empty mobile or identity card, each with the target uid.
                if (!TextUtils.isEmpty(SdkConfig.getInstance().getCurrentAccount().getMobile())) {
                    InitManager.getInstance().callBindCallback(targetId);
                }
                if (!TextUtils.isEmpty(SdkConfig.getInstance().getCurrentAccount().getIdentityCard())) {
                    InitManager.getInstance().callRealNameCallback(targetId);
                }
                BindManager.Companion.getInstance().bindSuccessTips(SdkConfig.getInstance().getCurrentAccount().getLoginAccount(), sourceId, targetId, token);
                MDKTools.analysisReport("guest_phone_bind");
            }

            @Override
            public String getNoticeText() {
                return MDKTools.getString("bind_request");
            }

            @Override
            public void onError(Throwable e) {
                // Adds nothing to the base error handling.
                super.onError(e);
            }
        });

        compositeSubscription.add(subscription);
    }
}
