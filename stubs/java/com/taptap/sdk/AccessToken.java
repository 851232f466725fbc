// Stand-in for the TapTap sign-in SDK (see TapTapSdk): the signed-in user's token; nobody signs in.
package com.taptap.sdk;

public class AccessToken {
    public String mac_key;
    public String kid;

    public static AccessToken getCurrentAccessToken() {
        return null;
    }
}
