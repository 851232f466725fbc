package com.landaRen.sdk.platform.constants;

/**
 * The SDK's hosts and web pages: the API bases end with "/", the web pages with a %s for each value
 * the caller formats in.
 */
public class MdkDomain {

    public static final String baseSdkLogin = "https://mdk-sdk.example/";
    public static final String baseSdkGame = "https://mdk-game.example/";

    public static final String webForgetPwd = "https://user.mdk.example/forget_pwd";
    // token, aid, combo id
    public static final String webUserCenter = "https://user.mdk.example/center?token=%s&aid=%s&combo_id=%s";
    public static final String webRealNameQuestion = "https://user.mdk.example/realname_question";
    public static final String webVerifyProblem = "https://user.mdk.example/verify_problem";
    public static final String userAgreement = "https://user.mdk.example/agreement";
    public static final String privacyAgreement = "https://user.mdk.example/privacy";
    // uid, token
    public static final String webBindEmail = "https://user.mdk.example/bind_email?uid=%s&token=%s";
    public static final String webBindMobile = "https://user.mdk.example/bind_mobile?uid=%s&token=%s";
    public static final String webBindRealName = "https://user.mdk.example/bind_realname?uid=%s&token=%s";
    public static final String webVerifyEmail = "https://user.mdk.example/verify_email?uid=%s&token=%s";
    public static final String webShirenHelp = "https://user.mdk.example/shiren/help";
    public static final String webShirenRule = "https://user.mdk.example/shiren/rule";
    public static final String webShirenUserAgreement = "https://user.mdk.example/shiren/agreement";
    public static final String webShirenFaceAgreement = "https://user.mdk.example/shiren/face_agreement";
    public static final String webShirenMinorPrivacy = "https://user.mdk.example/shiren/minor_privacy";

    /**
     * The test environments the game set (info_set_env).
     */
    public static boolean isDev() {
        return com.torvinor.support.base.H.INSTANCE.isDev();
    }
}
