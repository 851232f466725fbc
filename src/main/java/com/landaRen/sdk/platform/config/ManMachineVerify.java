/*
 * Asks the server to create a man-machine check for the API and account about to be used, and runs
 * it through GeeManager when it turns out to be a Geetest challenge. The request goes to the login
 * host, and ProgressSubscriber hands the created check to call. The caller's MMVerifyCallback then
 * gets one string that GsonUtils makes from an MMTEntity. It holds just the key when no challenge
 * is needed, or the key plus the three Geetest values once the user has passed.
 */
package com.landaRen.sdk.platform.config;

import android.app.Activity;

import com.landaRen.sdk.platform.common.http.ApiServer;
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils;
import com.landaRen.sdk.platform.constants.MdkDomain;
import com.landaRen.sdk.platform.entity.CreateMMTEntity;
import com.landaRen.sdk.platform.entity.MMTEntity;
import com.landaRen.support.http.HttpUtils;
import com.landaRen.support.http.ProgressSubscriber;
import com.landaRen.support.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The human check some requests need first: the server makes a check (mmt) for the API and account
 * about to be used; when it is a Geetest challenge the user passes it through GeeManager. The result
 * goes with the request as its verify header.
 */
public class ManMachineVerify {

    /**
     * This is the only way a result comes back, so a flow that returns early never calls passed.
     */
    public interface MMVerifyCallback {
        void passed(String header);
    }

    public static void verify(final Activity activity, String apiPath, String actionType, String email,
                              String mobile, String username, final MMVerifyCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("scene_type", 1);
        params.put("now", System.currentTimeMillis());
        params.put("mmt_type", 1);
        params.put("api_name", apiPath);
        params.put("action_type", actionType);
        params.put("email", email);
        params.put("mobile", mobile);
        params.put("username", username);
        HttpUtils.compose(HttpUtils.create(ApiServer.class, MdkDomain.baseSdkLogin)
                .createMMT(HttpCompleteUtils.Companion.completeNotSign(params)))
                .subscribe(new ProgressSubscriber<CreateMMTEntity>(activity) {
                    @Override
                    public void call(final CreateMMTEntity entity) {
                        final MMTEntity mmt = new MMTEntity();
                        // A missing mmtData leaves the key as an empty string rather than null,
                        // and the header is still built from it.
                        mmt.setKey(entity.getMmtData() == null ? "" : entity.getMmtData().getMmtKey());
                        if (!entity.isGee()) {
                            callback.passed(GsonUtils.toString(mmt));
                            return;
                        }
                        // The order here is configGee, then add, then startFlow, so the subscriber
                        // that supplies the challenge and takes the result is in place before the
                        // flow starts.
                        GeeManager.getInstance().configGee(activity);
                        GeeManager.getInstance().add(new GeeSubscriber() {
                            @Override
                            public JSONObject getGeeKey() {
                                return entity.toGeeJson();
                            }

                            @Override
                            public void onSuccess(String result) {
                                // The subscriber is handed to onDestroy before the result is
                                // parsed, so this happens even when the result is not JSON. In
                                // that case the method returns and passed is not called.
                                GeeManager.getInstance().onDestroy(this);
                                JSONObject json;
                                try {
                                    json = new JSONObject(result);
                                } catch (Exception e) {
                                    return;
                                }
                                mmt.setGeetestChallenge(json.optString("geetest_challenge"));
                                mmt.setGeetestValidate(json.optString("geetest_validate"));
                                mmt.setGeetestSeccode(json.optString("geetest_seccode"));
                                callback.passed(GsonUtils.toString(mmt));
                            }
                        });
                        GeeManager.getInstance().startFlow();
                    }
                });
    }
}
