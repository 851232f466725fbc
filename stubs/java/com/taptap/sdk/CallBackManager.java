// Stand-in for the TapTap sign-in SDK (see TapTapSdk): takes the TapTap app's answer from the
// activity result; no TapTap app answers.
package com.taptap.sdk;

import android.content.Intent;

public class CallBackManager {
    TapTapLoginCallback<LoginResponse> callback;

    public static class Factory {
        public static CallBackManager create() {
            return new CallBackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
