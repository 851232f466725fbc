// Stand-in for the TapTap sign-in SDK (an outside sign-in service, not rebuilt): the members the
// SDK's TapTapManager calls. No TapTap app is there to sign in with, so every sign-in is cancelled.
package com.taptap.sdk;

import android.content.Context;

public final class TapTapSdk {
    private TapTapSdk() {
    }

    public static void sdkInitialize(Context context, String clientId) {
    }
}
