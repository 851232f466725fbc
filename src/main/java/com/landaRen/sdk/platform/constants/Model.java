/*
 * Maps constant names to the fully qualified names of 19 classes, each ending in Activity and
 * placed in one of the sub-packages login, register, bind, realname, pay, web and other. Values
 * are plain dotted strings, so two fields could point at the same class without any compile error.
 */
package com.landaRen.sdk.platform.constants;

/**
 * These are fully qualified class names kept as plain strings under
 * com.landaRen.sdk.platform.module. The compiler does not check them, so moving or renaming one of
 * those classes leaves its entry stale without any build error.
 */
public class Model {

    /**
     * Field names do not always follow the class name: EMAIL_REGISTER_SEND_CODE points to
     * EmailSendActivity and AUTO_LOGIN to AutoLoginNoticeActivity. To find the screen, read the
     * value, not the field.
     */
    public static final String EMAIL_REGISTER = "com.landaRen.sdk.platform.module.register.EmailRegisterActivity";
    public static final String AUTO_LOGIN = "com.landaRen.sdk.platform.module.login.AutoLoginNoticeActivity";
    public static final String PHONE_REGISTER = "com.landaRen.sdk.platform.module.register.PhoneRegisterActivity";
    public static final String ACCOUNT_LOGIN = "com.landaRen.sdk.platform.module.login.AccountLoginActivity";
    public static final String EMAIL_REGISTER_SEND_CODE = "com.landaRen.sdk.platform.module.register.EmailSendActivity";
    public static final String PHONE_LOGIN = "com.landaRen.sdk.platform.module.login.PhoneLoginActivity";
    /**
     * REGISTER_TIPS lives in the login sub-package, not register, so browsing the register package
     * will not show it.
     */
    public static final String REGISTER_TIPS = "com.landaRen.sdk.platform.module.login.RegisterTipsActivity";
    public static final String WEB = "com.landaRen.sdk.platform.module.web.WebActivity";
    /**
     * Keys.REAL_NAME shares this field's name but holds a short key, not a class name. If both
     * classes are statically imported on demand, the bare name REAL_NAME becomes ambiguous and
     * will not compile.
     */
    public static final String REAL_NAME = "com.landaRen.sdk.platform.module.realname.RealNameActivity";
    public static final String REAL_NAME_TIPS = "com.landaRen.sdk.platform.module.realname.RealNameTipsActivity";
    public static final String BIND_EMAIL_DOUBLE_PWD = "com.landaRen.sdk.platform.module.bind.BindEmailDoublePwdActivity";
    public static final String BIND_EMAIL = "com.landaRen.sdk.platform.module.bind.BindEmailActivity";
    public static final String BIND_EMAIL_SINGLE_PWD = "com.landaRen.sdk.platform.module.bind.BindEmailSinglePwdActivity";
    public static final String PAY = "com.landaRen.sdk.platform.module.pay.PayActivity";
    public static final String BIND_SAFE_PHONE = "com.landaRen.sdk.platform.module.bind.BindSafePhoneActivity";
    public static final String BIND_SUCCESS = "com.landaRen.sdk.platform.module.bind.BindSuccessTipsActivity";
    /**
     * ACCOUNT_VERIFY is the only entry under the other sub-package; Keys.ACCOUNT_VERIFY has the
     * same field name but holds "account_verify".
     */
    public static final String ACCOUNT_VERIFY = "com.landaRen.sdk.platform.module.other.AccountVerifyActivity";
    public static final String GUEST_BIND_PHONE = "com.landaRen.sdk.platform.module.bind.GuestBindPhoneActivity";
    public static final String SELECT_UI = "com.landaRen.sdk.platform.module.login.SelectUiActivity";

}
