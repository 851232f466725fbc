// Stand-in for the TapTap sign-in SDK (see TapTapSdk): a sign-in's result.
package com.taptap.sdk;

public class LoginResponse {
    public AccessToken token;
}
