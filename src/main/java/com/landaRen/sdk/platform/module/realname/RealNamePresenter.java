/*
 * Checks the name and ID number typed into RealNameActivity, then runs two chained requests:
 * createTicket for the uid and token, and, when that ticket response reports success,
 * bindIdentityCard with the ticket. After a successful bind it stores the ID number on the current
 * account and calls RealNameActivity.bindSuccess. Both subscriptions go into
 * compositeSubscription, which comes from the base presenter.
 */
package com.landaRen.sdk.platform.module.realname;

import android.text.TextUtils;

import rx.Subscription;
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.config.SdkConfig;
import com.landaRen.sdk.platform.entity.BindRealNameEntity;
import com.landaRen.sdk.platform.entity.TicketEntity;
import com.landaRen.support.http.ProgressSubscriber;
import com.landaRen.support.utils.ToastUtils;

public class RealNamePresenter extends BaseMvpPresenter<RealNameActivity, RealNameModel> {

    public RealNamePresenter(RealNameActivity activity) {
        super(activity, new RealNameModel());
    }

    public void verify(final String userName, final String identityCard, String uid, String token) {
        // Each failed check shows a toast and returns before any request is made; a name needs at
        // least two characters, so "A" is rejected.
        if (TextUtils.isEmpty(userName)) {
            ToastUtils.show(mActivity.getSdkActivity().getApplicationContext(), MDKTools.getString("name_empty"));
            return;
        } else {
            if (userName.length() < 2) {
                ToastUtils.show(mActivity.getSdkActivity().getApplicationContext(), MDKTools.getString("invaild_name"));
                return;
            }
        }

        if (TextUtils.isEmpty(identityCard)) {
            ToastUtils.show(mActivity.getSdkActivity().getApplicationContext(), MDKTools.getString("realname_empty"));
            return;
        } else {
            // An ID passes only with length 15 or 18 and at most one x, placed last; for example
            // an 18-character value ending in X passes, while one with an x in the middle fails.
            if (!(
                    (identityCard.length() == 18 || identityCard.length() == 15)
                            && isVaildXNumber(identityCard)
            )) {
                ToastUtils.show(mActivity.getSdkActivity().getApplicationContext(), MDKTools.getString("invaild_realname"));
                return;
            }
        }

        // A null or empty uid or token falls back to the current account, as when RealNameActivity
        // got no such extras.
        String putUid = TextUtils.isEmpty(uid) ? SdkConfig.getInstance().getCurrentAccount().getUid() : uid;
        String putToken = TextUtils.isEmpty(token) ? SdkConfig.getInstance().getCurrentAccount().getToken() : token;

        Subscription subscription = mModel.createTicket(putUid, putToken)
                .subscribe(new ProgressSubscriber<TicketEntity>(mActivity.getSdkActivity()) {

                    @Override
                    public String getAPIExceptionShow() {
                        return MDKTools.getString("invaild_realname");
                    }

                    @Override
                    public void call(TicketEntity ticketEntity) {
                        // A ticket response that is not successful ends the flow here, with no
                        // toast from this method.
                        if (ticketEntity.isSuccess()) {
                            goVerify(ticketEntity.getTicket(), userName, identityCard);
                        }
                    }

                    @Override
                    public String getNoticeText() {
                        return MDKTools.getString("real_name_request");
                    }
                });
        compositeSubscription.add(subscription);
    }

    private void goVerify(String ticket, final String userName, final String identityCard) {
        Subscription reqSubscribe = mModel.bindIdentityCard(ticket, userName, identityCard)
                .subscribe(new ProgressSubscriber<BindRealNameEntity>(mActivity.getSdkActivity()) {

                    @Override
                    public String getNoticeText() {
                        return MDKTools.getString("real_name_request");
                    }

                    @Override
                    public void call(BindRealNameEntity entity) {
                        // The ID is saved on the account before bindSuccess runs, so the account
                        // already carries it when the login result and callback fire.
                        SdkConfig.getInstance().getCurrentAccount().setIdentityCard(identityCard);
                        mActivity.bindSuccess();
                    }

                    @Override
                    public String getAPIExceptionShow() {
                        return MDKTools.getString("invaild_realname");
                    }

                });
        compositeSubscription.add(reqSubscribe);
    }

    private boolean isVaildXNumber(String identityCard) {
        // Lowercasing covers both x and X. indexOf finds the first x, so requiring it at the last
        // index rejects a value with more than one x, such as one ending in "xx".
        if (identityCard.toLowerCase().contains("x")) {
            return identityCard.toLowerCase().endsWith("x")
                    &&
                    identityCard.toLowerCase().indexOf("x") == identityCard.length() - 1;
        } else {
            return true;
        }
    }
}
