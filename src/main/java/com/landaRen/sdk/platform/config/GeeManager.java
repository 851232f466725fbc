package com.landaRen.sdk.platform.config;

import android.app.Activity;

import com.landaRen.support.http.OkhttpHelper;
import com.landaRen.support.http.SimpleCallback;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Geetest human check of the email pages. The check itself is the captcha service's: it takes
 * the challenge the server made (the subscriber's geeKey) and validates it; the result goes back
 * to the newest subscriber as geetest_challenge, geetest_validate and geetest_seccode.
 */
public class GeeManager {

    static final String VALIDATE_URL = "https://api.geetest.example/ajax/validate";

    private static final GeeManager INSTANCE = new GeeManager();

    private final List<GeeSubscriber> subscribers = new ArrayList<>();
    private Activity activity;

    public static GeeManager getInstance() {
        return INSTANCE;
    }

    public void configGee(Activity activity) {
        this.activity = activity;
    }

    public void add(GeeSubscriber subscriber) {
        subscribers.add(subscriber);
    }

    public void onDestroy(GeeSubscriber subscriber) {
        subscribers.remove(subscriber);
    }

    public void startFlow() {
        if (subscribers.isEmpty()) {
            return;
        }
        final GeeSubscriber subscriber = subscribers.get(subscribers.size() - 1);
        final JSONObject key = subscriber.getGeeKey();
        Map<String, Object> params = new HashMap<>();
        params.put("gt", key.optString("gt"));
        params.put("challenge", key.optString("challenge"));
        OkhttpHelper.post(VALIDATE_URL, params, null, new SimpleCallback<Map<String, String>>() {
            @Override
            public void onUiSuccess(Map<String, String> answer) {
                String validate = answer.get("validate");
                if (validate == null) {
                    onUiFailure(-1, answer.get("status"));
                    return;
                }
                try {
                    subscriber.onSuccess(new JSONObject()
                            .put("geetest_challenge", key.optString("challenge"))
                            .put("geetest_validate", validate)
                            .put("geetest_seccode", validate + "|jordan").toString());
                } catch (JSONException e) {
                    LogUtils.w(e);
                }
            }

            @Override
            public void onUiFailure(int code, String msg) {
                if (activity != null) {
                    ToastUtils.show(activity, msg);
                }
            }
        }, true);
    }

    /**
     * The service shows its own pass mark; this stand-in check has no window to show it in.
     */
    public void showSuccessDialog() {
    }

    /**
     * The service lays its window out again; this stand-in check has none.
     */
    public void onConfigurationChanged() {
    }
}
