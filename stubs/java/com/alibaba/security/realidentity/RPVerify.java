// Stand-in for the face-verification SDK (RPVerify and its config, listener and result; a device
// camera and an outside service, not rebuilt). With no camera to film a face, the verification
// service gives its verdict on the token alone: startByNative asks it and reports that verdict.
package com.alibaba.security.realidentity;

import android.content.Context;

import com.landaRen.support.http.OkhttpHelper;
import com.landaRen.support.http.SimpleCallback;

import java.util.Collections;
import java.util.Map;

public final class RPVerify {
    static final String VERIFY_URL = "https://cloudauth.example/rp/verify";

    private RPVerify() {
    }

    public static void init(Context context) {
    }

    public static void startByNative(Context context, String token, RPConfig config, final RPEventListener listener) {
        OkhttpHelper.post(VERIFY_URL, Collections.singletonMap("token", token), null, new SimpleCallback<Map<String, String>>() {
            @Override
            public void onUiSuccess(Map<String, String> answer) {
                listener.onFinish(RPResult.valueOf(answer.get("result")), answer.get("code"), answer.get("msg"));
            }

            @Override
            public void onUiFailure(int code, String msg) {
                listener.onFinish(RPResult.AUDIT_NOT, String.valueOf(code), msg);
            }
        }, true);
    }
}
