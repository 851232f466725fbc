/*
 * Holds one action string from an answer, readable only through getAction.
 */
package com.landaRen.sdk.platform.entity;

public class LoginOrRegistCaptchaResp {

    private String action;

    public String getAction() {
        return action;
    }

}
