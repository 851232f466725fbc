/*
 * Lists string constants whose values are the field name in lower case, with the single exception
 * of PAY_HUA_BEI. The names cover network errors, login and registration, input checks, binding,
 * payment, real-name checks, last-login times and account deletion. Each field is a compile-time
 * constant, so a class that reads one keeps a copied value until it is recompiled.
 */
package com.landaRen.sdk.platform.constants;

/**
 * S declares no constructor and no methods; every member is a static String read as S.NAME.
 */
public class S {

    /**
     * The value repeats the name's spelling "unknow", so text compared against it must use that
     * same spelling.
     */
    public static final String HTTP_TIME_OUT = "http_time_out";
    public static final String HTTP_UNKNOW_HOST = "http_unknow_host";
    public static final String HTTP_LOADING = "http_loading";

    public static final String INIT_FIRST = "init_first";

    public static final String LOGIN_FIRST = "login_first";

    /**
     * The two variants below are this value with a suffix appended, e.g. "user_agreement_notice" +
     * "_ua" gives USER_AGREEMENT_NOTICE_UA's value.
     */
    public static final String USER_AGREEMENT_NOTICE = "user_agreement_notice";
    public static final String NO_ACCOUNT = "no_account";
    public static final String REGISTER_NOW = "register_now";
    public static final String GO_REGISTER = "go_register";
    public static final String USER_AGREEMENT_NOTICE_UA = "user_agreement_notice_ua";
    public static final String USER_AGREEMENT_NOTICE_PRIVACY = "user_agreement_notice_privacy";
    public static final String READ_USER_AGREEMENT_FIRST = "read_user_agreement_first";
    public static final String PHONE_LOGIN = "phone_login";
    public static final String ACCOUNT_LOGIN = "account_login";
    public static final String CHECK_NETWORK = "check_network";
    public static final String NETWORK_TIME_OUT = "network_time_out";
    public static final String NETWORK_JSON_ERROR = "network_json_error";
    public static final String REGISTER_REQUEST = "register_request";
    public static final String USER_CENTER = "user_center";
    public static final String ENTER_GAME = "enter_game";
    public static final String FAST_GAME = "fast_game";
    public static final String FORGET_PWD = "forget_pwd";
    /**
     * BIND here and Keys.BIND both hold "bind", yet they are distinct fields, so equal text in two
     * classes does not tie them together.
     */
    public static final String BIND = "bind";
    public static final String BIND_EMAIL = "bind_email";

    public static final String LOGIN_REQUEST = "login_request";
    public static final String TOKEN_INVALID = "token_invalid";

    public static final String TAP_TAP = "tap_tap";

    // input string
    public static final String INPUT_ACCOUNT = "input_account";
    public static final String INPUT_PASSWORD = "input_password";
    public static final String INPUT_PASSWORD_ENSURE = "input_password_ensure";
    public static final String INPUT_PHONE_NUMBER_BIND = "input_phone_number_bind";
    public static final String INPUT_PHONE_NUMBER = "input_phone_number";
    public static final String INPUT_MI_EMAIL = "input_mi_email";
    public static final String PASSWORD_EMPTY = "password_empty";
    public static final String INPUT_EMAIL = "input_email";
    public static final String EMAIL_EXIST = "email_exist";
    /**
     * The INVAILD_ fields keep that spelling in their values, e.g. INVAILD_PHONE is
     * "invaild_phone"; a lookup spelled "invalid" finds none of them.
     */
    public static final String INVAILD_PASSWORD = "invaild_password";
    public static final String INVAILD_PHONE = "invaild_phone";

    public static final String PHONE_REGISTER_TIPS = "phone_register_tips";


    public static final String USERNAME_EMPTY = "username_empty";
    public static final String PHONE_EMPTY = "phone_empty";
    public static final String EMAIL_EMPTY = "email_empty";

    /**
     * PHONE_MESSAGE_REQUEST_FAIL, further down, holds this value plus "_fail".
     */
    public static final String PHONE_MESSAGE_REQUEST = "phone_message_request";
    public static final String PAY_WECHAT = "pay_wechat";
    public static final String PRODUCT_NAME = "product_name";

    /**
     * The payment entries run from here to CANCEL_PAY, resume with IF_CANCEL_PAY and
     * PAY_BIND_NOTICE, and end with PAY_HUA_BEI and PAY_ALI. S.PAY shares the value "pay" with
     * Keys.PAY.
     */
    public static final String CURRENCY = "currency";
    public static final String PAY = "pay";
    public static final String GO_PAY = "go_pay";
    public static final String PAY_TURN = "pay_turn";
    public static final String PAY_SUCCESS = "pay_success";
    public static final String PAY_FAILED = "pay_failed";
    public static final String CANCEL_PAY = "cancel_pay";

    /**
     * TIPS_EXPRIENCE_FULL keeps the same spelling in its value, "tips_exprience_full".
     */
    public static final String TIPS_EXPRIENCE_FULL = "tips_exprience_full";
    public static final String INPUT_RE_GET_CODE = "input_re_get_code";
    public static final String INPUT_GET_CODE = "input_get_code";
    public static final String TIPS_BIND_ACCOUNT = "tips_bind_account";
    public static final String TIPS_BIND_SUCCESS = "tips_bind_success";
    public static final String TIPS_ENTER_GAME = "tips_enter_game";



    public static final String INSTALL_WECHAT_FIRST = "install_wechat_first";
    public static final String GUEST_BIND_PHONE_NOTICE = "guest_bind_phone_notice";
    public static final String PAY_BACK_GAME = "pay_back_game";

    public static final String REGISTER_BIND = "register_bind";
    public static final String GUEST_BIND_EMAIL = "guest_bind_email";
    /**
     * The captcha entries are split: four sit here, while INVAILD_CAPTCHA and NO_CAPTCHA follow.
     * CAPTCHA_MAIL_EMPTY differs from CAPTCHA_EMPTY only by the inserted "mail_".
     */
    public static final String CAPTCHA_SUCCESS = "captcha_success";
    public static final String CAPTCHA_EMPTY = "captcha_empty";
    public static final String CAPTCHA_MAIL_EMPTY = "captcha_mail_empty";
    public static final String INVAILD_CAPTCHA = "invaild_captcha";
    public static final String NO_CAPTCHA = "no_captcha";
    public static final String SEND_MAIL_SUCCESS = "send_mail_success";
    public static final String GO_LOGIN = "go_login";

    public static final String CHANGE_PASSWORD_SUCCESS = "change_password_success";

    public static final String LOGIN = "login";
    public static final String REGISTER_PHONE = "register_phone";
    public static final String REFRESH = "refresh";
    public static final String REGISTER_EMAIL = "register_email";
    public static final String RE_REGISTER = "re_register";
    public static final String PAY_CHOOSE_NEW_WAY = "pay_choose_new_way";
    public static final String PHONE_REGISTERED = "phone_registered";

    public static final String MEET_PROBLEM = "meet_problem";
    public static final String PHONE_MESSAGE_REQUEST_FAIL = "phone_message_request_fail";
    public static final String CANCEL = "cancel";
    public static final String GUEST_LOGIN = "guest_login";
    public static final String GUEST_ACCOUNT = "guest_account";
    public static final String TIPS_OK = "tips_ok";
    public static final String BIND_REQUEST = "bind_request";
    public static final String EMAIL_REGISTER_TIPS = "email_register_tips";
    /**
     * The real-name entries start here, but REAL_NAME_REQUEST, INVAILD_REALNAME and NAME_EMPTY sit
     * further down, so a search by the REALNAME_ prefix alone misses some of them.
     */
    public static final String TITLE_REALNAME = "title_realname";
    public static final String REALNAME_ACCOUNT_NOTICE = "realname_account_notice";
    public static final String REALNAME_NUMBER_NOTICE = "realname_number_notice";
    /**
     * REALNAME_CLOSE_NOTICE has the same value as Keys.REALNAME_CLOSE_NOTICE; they are separate
     * fields, so editing one leaves the other as it was.
     */
    public static final String REALNAME_CLOSE_NOTICE = "realname_close_notice";
    public static final String REALNAME_PAY_CLOSE_NOTICE = "realname_pay_close_notice";
    public static final String REALNAME_NUMBER = "realname_number";
    public static final String REALNAME_ACCOUNT = "realname_account";
    public static final String REALNAME_SUCCESS = "realname_success";
    public static final String REALNAME_FAILED = "realname_failed";
    public static final String REALNAME_CONTINUE = "realname_continue";
    public static final String REALNAME_NOTICE = "realname_notice";
    public static final String REALNAME_BUTTON_FINISH = "realname_button_finish";
    public static final String REALNAME_EMPTY = "realname_empty";

    public static final String INVAILD_NAME = "invaild_name";
    public static final String INVAILD_REALNAME = "invaild_realname";
    public static final String NAME_EMPTY = "name_empty";
    public static final String TIPS_MAIL_CAPTURE = "tips_mail_capture";
    public static final String GUEST_LOGIN_REQUEST = "guest_login_request";
    public static final String REAL_NAME_REQUEST = "real_name_request";
    public static final String NEXT = "next";
    public static final String INPUT_CODE_NUMBER = "input_code_number";

    public static final String GUEST_BIND_FAILED = "guest_bind_failed";
    public static final String GUEST_LOGIN_TIPS = "guest_login_tips";
    public static final String ANOTHER_ACCOUNT = "another_account";


    public static final String LOGIN_VERIFY_NOTICE = "login_verify_notice";
    public static final String LOGIN_CANCEL = "login_cancel";

    /**
     * The LAST_LOGIN_ entries that follow name hour, day, month and minute units and then a
     * just-now case, listed in that order rather than by size.
     */
    public static final String LAST_LOGIN_TIME = "last_login_time";
    public static final String LAST_LOGIN_HOUR_NUMBER = "last_login_hour_number";
    public static final String LAST_LOGIN_DAY_NUMBER = "last_login_day_number";
    public static final String LAST_LOGIN_MONTH_NUMBER = "last_login_month_number";
    public static final String LAST_LOGIN_MINUTE_NUMBER = "last_login_minute_number";
    public static final String LAST_LOGIN_JUST_NOW = "last_login_just_now";
    public static final String REGISTER_LOGIN = "register_login";
    public static final String LOGIN_FAILED = "login_failed";
    public static final String RE_LOGIN = "re_login";
    /**
     * The LOGIN_VERIFY_BY_ entries come in pairs for BIND and SAFETY, each with a _PHONE variant
     * whose value is the base value plus "_phone".
     */
    public static final String LOGIN_VERIFY_BY_BIND = "login_verify_by_bind";
    public static final String LOGIN_VERIFY_BY_BIND_PHONE = "login_verify_by_bind_phone";
    public static final String LOGIN_BIND_SAFE_NOTICE = "login_bind_safe_notice";
    public static final String LOGIN_VERIFY_BY_SAFETY = "login_verify_by_safety";
    public static final String LOGIN_VERIFY_BY_SAFETY_PHONE = "login_verify_by_safety_phone";

    public static final String DELETE_ACCOUNT_NOTICE = "delete_account_notice";
    public static final String DELETE_ENSURE = "delete_ensure";
    public static final String ENSURE_BACK = "ensure_back";
    public static final String ENSURE_EMAIL= "ensure_email";
    /**
     * IF_CANCEL_PAY holds "if_cancel_pay", distinct from CANCEL_PAY's "cancel_pay" defined
     * earlier, so the two cannot stand in for each other.
     */
    public static final String IF_CANCEL_PAY = "if_cancel_pay";
    public static final String PAY_TIME_OUT = "pay_time_out";
    public static final String PAY_LOADING_TIME = "pay_loading_time";
    public static final String PAY_LOADING_NOTICE = "pay_loading_notice";
    public static final String CONTINUE_PAY = "continue_pay";
    public static final String PAY_FAILED_NOTICE = "pay_failed_notice";
    public static final String PAY_SUCCESS_NOTICE = "pay_success_notice";
    public static final String PAY_BIND_NOTICE = "pay_bind_notice";

    /**
     * Here the value drops the underscore between "hua" and "bei", giving "pay_huabei". A name
     * built by lower-casing the field, "pay_hua_bei", would therefore miss it.
     */
    public static final String PAY_HUA_BEI = "pay_huabei";
    public static final String PAY_ALI = "pay_ali";
    /**
     * Static constant fields carry no order-dependent meaning, so new entries can be added
     * anywhere in the class without changing any value.
     */
    public static final String CONFIRM_ORDER = "confirm_order";

};
