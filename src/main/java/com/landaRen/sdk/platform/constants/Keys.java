/*
 * Collects string key constants, plus the name and version number of a local database. Every field
 * is a public static final compile-time constant, so Java copies its value into each class that
 * reads it. A changed value therefore reaches those classes only after they are recompiled too.
 */
package com.landaRen.sdk.platform.constants;

/**
 * Keys declares no constructor, so Java supplies a public no-argument one; all its members are
 * static and are read through the class name.
 */
public class Keys {

    // 模型之间传值
    public static final String LOGIN_STATUS = "login_status";

    /**
     * A value stored under one of these keys is found only when the reader passes the identical
     * string, so both sides should use the field rather than a typed-out copy of its text.
     */
    public static final String ACCOUNT_VERIFY = "account_verify";
    public static final String WEB_URL = "web_url";
    public static final String ACCOUNT_VERIFY_TYPE = "account_verify_type";
    public static final String IS_SHOW_BIND = "is_show_bind";
    public static final String GUEST_NOTICE = "guest_notice";
    public static final String IS_SELECT = "is_select";
    public static final String GUEST_ID = "guest_id";
    public static final String ROOT = "root";
    public static final String DIALOG_STYLE = "dialog_style";
    public static final String ORIENTATION = "orientation";
    public static final String UID = "uid";
    public static final String TOKEN = "token";
    public static final String BIND = "bind";
    public static final String CODE = "code";
    public static final String TYPE = "type";
    public static final String REALNAME_CLOSE_LEFT_BTN = "realname_close_left_btn";
    public static final String REALNAME_CLOSE_NOTICE = "realname_close_notice";

    public static final String IS_LOGIN_CALLBACK = "is_login_callback";

    public static final String PHONE = "phone";
    public static final String PASSWORD = "password";
    public static final String USERNAME = "username";
    public static final String FROM_MODEL = "from_model";
    public static final String AID = "aid";

    public static final String BIND_SINGLE_TYPE = "bind_single_type";

    public static final String PAY = "pay";
    public static final String PAY_TYPES = "pay_types";

    public static final String BACK_MODEL = "back_model";
    public static final String TITLE = "title";
    public static final String BACK = "back";
    public static final String SAFETY = "safety";

    /**
     * REGISTER_EMIAL holds "register_email", the same text as S.REGISTER_EMAIL; they are separate
     * fields, so editing one leaves the other unchanged.
     */
    public static final String REGISTER_EMIAL = "register_email";
    public static final String REAL_NAME = "real_name";
    public static final String VERIFY_SUCCESS = "verify_success";
    public static final String PAY_WAY = "pay_way";
    public static final String PRICE_TIER = "price_tier";

    /**
     * This value adds a prefix that the field name lacks, so searching stored data for the text
     * "old_auto_login" alone will not match it exactly.
     */
    public static final String OLD_AUTO_LOGIN = "mdk_old_auto_login";

    // 数据库
    public static final String DB_NAME = "mihoyo_account";
    /**
     * DB_VERSION is a plain int set to 3 beside DB_NAME; nothing in this class computes it, so
     * raising it is a hand edit here.
     */
    public static final int DB_VERSION = 3;

}
