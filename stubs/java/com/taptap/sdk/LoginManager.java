// Stand-in for the TapTap sign-in SDK (see TapTapSdk): starts a sign-in; with no TapTap app the
// user never signs in, so the registered callback hears a cancel.
package com.taptap.sdk;

import android.app.Activity;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private CallBackManager callBackManager;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallBackManager manager, TapTapLoginCallback<LoginResponse> callback) {
        manager.callback = callback;
        callBackManager = manager;
    }

    public void logInWithReadPermissions(Activity activity, String... permissions) {
        if (callBackManager != null && callBackManager.callback != null) {
            callBackManager.callback.onCancel();
        }
    }
}
