// Stand-in for the TapTap sign-in SDK (see TapTapSdk): the signed-in user's profile; nobody signs in.
package com.taptap.sdk;

public class Profile {
    private String name;

    public static Profile getCurrentProfile() {
        return null;
    }

    public String getName() {
        return name;
    }
}
