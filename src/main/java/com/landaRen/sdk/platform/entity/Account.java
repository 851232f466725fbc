/*
 * Models one signed-in account. Its annotated fields are stored as a row of the mihoyoSdkAccount
 * table, while the two transient tickets live only in memory. Login answers are copied into it,
 * and then the display helpers (getAccountName, getTipsAccount, getIcon, getLoginNotice) pick what
 * to show from type, loginAccount, email, mobile, name and nickName. The ext field is JSON object
 * text used as an open key store: setNewAccount and addExt rewrite it in memory, and isNewAccount
 * can clear its new-account flag in the database by loginAccount. getColumn lists the stored
 * columns with a value kind for each.
 */
package com.landaRen.sdk.platform.entity;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.landaRen.sdk.platform.common.utils.DBManager;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.constants.Icon;
import com.landaRen.support.db.annotation.Column;
import com.landaRen.support.db.annotation.Id;
import com.landaRen.support.db.annotation.Table;
import com.landaRen.support.db.annotation.Unique;
import com.landaRen.support.utils.GsonUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.Tools;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "mihoyoSdkAccount")
public class Account implements Serializable {
    private static final long serialVersionUID = -2367285786215758432L;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Builds a two-key map of uid and token and turns it into JSON with GsonUtils; uid defaults to
     * the empty string, and token may be null.
     */
    public String getJsonUid() {
        Map<String, String> uid = new HashMap<>();
        uid.put("uid", this.uid);
        uid.put("token", token);
        return GsonUtils.toString(uid);
    }

    /**
     * Primary key of the stored row.
     */
    @Id
    @Unique
    private int id;
    /**
     * TYPE_INT to TYPE_BOOLEAN are value kinds for getColumn, while TYPE_GUEST, TYPE_TAPTAP,
     * TYPE_PHONE and TYPE_ACCOUNT are login types held in type. The two sets reuse numbers
     * (TYPE_GUEST and TYPE_BOOLEAN are both 3, TYPE_PHONE and TYPE_STRING both 1), so a value only
     * has meaning within its own set.
     */
    public static final int TYPE_INT = 0;
    public static final int TYPE_STRING = 1;
    public static final int TYPE_LONG = 2;
    public static final int TYPE_BOOLEAN = 3;
    public static final int TYPE_GUEST = 3;
    public static final int TYPE_TAPTAP = 4;
    /**
     * 手机号登录
     */
    public static final int TYPE_PHONE = 1;
    /**
     * 账号登录
     */
    public static final int TYPE_ACCOUNT = 2;
    /**
     * Defaults to the empty string, so getJsonUid and getAccountNameNew see null only if setUid is
     * given null.
     */
    private String uid = "";

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    @Column(column = "nick_name")
    private String nickName;
    private String name;
    private String email;
    private String mobile;
    @Column(column = "is_email_verify")
    private String emailVerify;
    @Column(column = "real_name")
    private String realName;
    @Column(column = "identity_card")
    private String identityCard;
    private String token;
    @Column(column = "login_time")
    private long loginTime;
    @Column(column = "login_account")
    private String loginAccount;
    /**
     * Login type, one of TYPE_GUEST, TYPE_TAPTAP, TYPE_PHONE or TYPE_ACCOUNT; getIcon and
     * getTipsAccount branch on this field directly.
     */
    private int type;
    @Column(column = "third_params")
    private String thirdParams;
    /**
     * JSON object text that starts as an empty object so setNewAccount and addExt can parse it,
     * but setExt may replace it with null or any text.
     */
    @Column(column = "ext")
    private String ext = "{}";
    /**
     * Not stored: the ticket of a frozen account, from the login answer, for its reactivation.
     */
    private transient String reactivateTicket;

    public String getReactivateTicket() {
        return reactivateTicket;
    }

    public void setReactivateTicket(String reactivateTicket) {
        this.reactivateTicket = reactivateTicket;
    }

    /**
     * Not stored: the ticket a login asking for the new-device check gave, for that check.
     */
    private transient String deviceGrantTicket;

    public String getDeviceGrantTicket() {
        return deviceGrantTicket;
    }

    public void setDeviceGrantTicket(String deviceGrantTicket) {
        this.deviceGrantTicket = deviceGrantTicket;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    /**
     * Each getNotNull getter turns null or empty into a default: the empty string here and for
     * email, mobile, real name and identity card, and "0" for emailVerify.
     */
    public String getNotNullName() {
        return TextUtils.isEmpty(name) ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public String getNotNullEmail() {
        return TextUtils.isEmpty(email) ? "" : email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNotNullMobile() {
        return TextUtils.isEmpty(mobile) ? "" : mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmailVerify() {
        return emailVerify;
    }

    public String getNotNullEmailVerify() {
        return TextUtils.isEmpty(emailVerify) ? "0" : emailVerify;
    }

    public void setEmailVerify(String emailVerify) {
        this.emailVerify = emailVerify;
    }

    public String getRealName() {
        return realName;
    }

    public String getNotNullRealName() {
        return TextUtils.isEmpty(realName) ? "" : realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdentityCard() {
        return identityCard;
    }

    public String getNotNullIdentityCard() {
        return TextUtils.isEmpty(identityCard) ? "" : identityCard;
    }

    public void setIdentityCard(String identityCard) {
        this.identityCard = identityCard;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public int getType() {
        return getType(false);
    }

    public String getThirdParams() {
        return thirdParams;
    }

    public void setThirdParams(String thirdParams) {
        this.thirdParams = thirdParams;
    }

    /**
     * @param autoDistinguish 是否自动鉴别(手机号登录)
     * @return 登录类型
     */
    public int getType(boolean autoDistinguish) {
        // The mobile comparison runs only with autoDistinguish and a loginAccount that
        // Tools.isPhone accepts; otherwise the stored type is returned unchanged.
        if (autoDistinguish && Tools.isPhone(loginAccount)) {
            // Compares the first three characters of loginAccount and its four characters from
            // index 7 with the start and end of mobile, so loginAccount must be at least 11 long.
            // For example, "13812345678" gives "138" and "5678", and a mobile of "138****5678"
            // matches and yields TYPE_PHONE.
            if (!TextUtils.isEmpty(mobile) &&
                    mobile.startsWith(loginAccount.substring(0, 3)) &&
                    mobile.endsWith(loginAccount.substring(7, 11))) {
                return TYPE_PHONE;
            }
        }
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    private static final String NEW_ACCOUNT_KEY = "is_new_account";

    public void setNewAccount() {
        try {
            JSONObject jsonObject;

            // An empty ext starts a fresh object; otherwise the existing keys are kept and the
            // flag is added to them.
            if (TextUtils.isEmpty(ext)) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(ext);
            }

            jsonObject.put(NEW_ACCOUNT_KEY, true);
            ext = jsonObject.toString();
        } catch (JSONException e) {
            LogUtils.d(e.getMessage());
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(NEW_ACCOUNT_KEY, true);
            } catch (JSONException e1) {
                LogUtils.d(e1.getMessage());
            }
            ext = jsonObject.toString();
        }
    }

    /**
     * Merges the keys of the given JSON object into ext, and the incoming value wins on a shared
     * key; for example, ext {"a":1} plus {"a":2,"b":3} gives {"a":2,"b":3}. An empty argument is
     * ignored, an empty ext takes the argument as is without parsing, and if either side fails to
     * parse, ext stays unchanged.
     */
    public void addExt(String ext) {
        if (TextUtils.isEmpty(ext)) {
            return;
        }
        if (TextUtils.isEmpty(this.ext)) {
            this.ext = ext;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(ext);
                JSONObject oldJsonObject = new JSONObject(this.ext);
                Iterator<String> iterator = jsonObject.keys();
                String key;
                while (iterator.hasNext()) {
                    key = iterator.next();
                    oldJsonObject.putOpt(key, jsonObject.get(key));

                }
                this.ext = oldJsonObject.toString();
            } catch (JSONException e) {
                LogUtils.d(e.getMessage());
            }
        }
    }

    /**
     * Reads the new-account flag from ext, returning false when ext is empty, unparsable or lacks
     * the key. With isClear, the key is removed and the rest is written to the database row found
     * by loginAccount; only that stored value changes, and this object's ext still holds the flag.
     */
    public boolean isNewAccount(boolean isClear) {
        if (TextUtils.isEmpty(ext)) {
            return false;
        }

        try {
            JSONObject jsonObject = new JSONObject(ext);
            boolean result = jsonObject.optBoolean(NEW_ACCOUNT_KEY);
            if (isClear) {
                jsonObject.remove(NEW_ACCOUNT_KEY);
                DBManager.getInstance().updataExtByUsername(loginAccount, jsonObject.toString());
            }
            return result;
        } catch (JSONException e) {
            LogUtils.d(e.getMessage());
            return false;
        }
    }

    /**
     * 获取用户名称
     *
     * @return 如果email和mobile都存在的情况下，显示email
     */
    public String getAccountName() {
        // Email wins over mobile; with neither set, the result is the empty string.
        if (!TextUtils.isEmpty(email)) {
            return email;
        } else if (!TextUtils.isEmpty(mobile)) {
            return mobile;
        }
        return "";
    }

    /**
     * 获取用户名称
     *
     * @return 游客返回uid，否则返回登录账号
     */
    public String getAccountNameNew() {
        // Guests are shown by uid and every other type by loginAccount, which may be null.
        return type == TYPE_GUEST ? uid : loginAccount;
    }


    /**
     * Picks an icon path from the stored type alone, not from getType(true). The TYPE_ACCOUNT
     * branch uses the same order as getTipsAccount: the email icon when loginAccount contains "@"
     * and email is set, otherwise mobile, then name (guest icon), then email. If none of these is
     * set, or the type is unknown, the phone icon at the end is the default.
     */
    public String getIcon() {
        if (type == TYPE_TAPTAP) {
            return Icon.getIconPath("sdk/image/mdk/normal/tap_tap.png");
        } else if (type == TYPE_PHONE) {
            return Icon.getIconPath("sdk/image/mdk/normal/select_phone.png");

        } else if (type == TYPE_ACCOUNT) {
            if (!loginAccount.contains("@") || TextUtils.isEmpty(email)) {
                if (!TextUtils.isEmpty(mobile)) {
                    return Icon.getIconPath("sdk/image/mdk/normal/select_phone.png");

                } else if (!TextUtils.isEmpty(name)) {
                    return Icon.getIconPath("sdk/image/mdk/normal/guest.png");

                } else if (!TextUtils.isEmpty(email)) {
                    return Icon.getIconPath("sdk/image/mdk/normal/select_email.png");
                }
            } else {
                return Icon.getIconPath("sdk/image/mdk/normal/select_email.png");
            }
        } else if (type == TYPE_GUEST) {
            return Icon.getIconPath("sdk/image/mdk/normal/select_guest.png");
        }
        return Icon.getIconPath("sdk/image/mdk/normal/select_phone.png");
    }

    public String getLoginNotice() {
        String notice;
        // diff is the age of the last login in milliseconds; a loginTime in the future or equal to
        // now makes it zero or negative, which counts as just now.
        long diff = System.currentTimeMillis() - loginTime;

        if (diff <= 0) {
            notice = MDKTools.getString("last_login_just_now");
        } else if (diff < DateUtils.HOUR_IN_MILLIS) {
            // Counts whole minutes, truncated; for example, 23 min 40 s gives 23, while anything
            // under 5 minutes still reads as just now.
            int minute = (int) (diff / DateUtils.MINUTE_IN_MILLIS);
            if (minute < 5) {
                notice = MDKTools.getString("last_login_just_now");
            } else {
                notice = String.format(MDKTools.getString("last_login_minute_number"), minute + "");
            }
        } else if (diff < DateUtils.DAY_IN_MILLIS) {
            // Counts whole hours, truncated, so 5 h 59 min shows 5; the day branch below truncates
            // the same way and covers 1 to 6 days.
            notice = String.format(MDKTools.getString("last_login_hour_number"), (diff / DateUtils.HOUR_IN_MILLIS) + "");
        } else if (diff < DateUtils.WEEK_IN_MILLIS) {
            notice = String.format(MDKTools.getString("last_login_day_number"), (diff / DateUtils.DAY_IN_MILLIS) + "");
        } else {
            // Beyond a week, both times are cut to year and month by formatting and reparsing,
            // which sets each to the first of its month so only calendar months are compared.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
            Calendar lastCal = Calendar.getInstance();
            Calendar nowCal = Calendar.getInstance();
            try {
                lastCal.setTime(sdf.parse(sdf.format(loginTime)));
                nowCal.setTime(sdf.parse(sdf.format(System.currentTimeMillis())));
                int disY = nowCal.get(Calendar.YEAR) - lastCal.get(Calendar.YEAR);
                int disM;
                // More than one calendar year apart always gives the months notice. Exactly one
                // year apart adds 12; for example, a last login in November (month 10) with now in
                // February (month 1) gives 12 + 1 - 10 = 3.
                if (disY > 1) {
                    return String.format(MDKTools.getString("last_login_month_number"));
                } else if (disY == 1) {
                    disM = 12 + nowCal.get(Calendar.MONTH) - lastCal.get(Calendar.MONTH);
                } else {
                    disM = nowCal.get(Calendar.MONTH) - lastCal.get(Calendar.MONTH);
                }
                // Six or more calendar months apart returns the months notice at once; fewer falls
                // through to the month-day date.
                if (disM >= 6) {
                    return String.format(MDKTools.getString("last_login_month_number"));
                }
            } catch (ParseException e) {
                // A parse failure is only printed and then falls through to the month-day date
                // below.
                e.printStackTrace();
            }
            // Within six months, the notice shows the login date as month and day.
            sdf = new SimpleDateFormat("MM-dd");
            notice = String.format(MDKTools.getString("last_login_time"), sdf.format(loginTime));
        }
        return notice;
    }

    /**
     * 此处展示的比较特殊 账号就是nick_name
     *
     * @return account
     */
    public String getTipsAccount() {
        return getTipsAccount(false);
    }

    public String getTipsAccount(boolean isChange) {
        if (type == TYPE_TAPTAP) {
            // TapTap names longer than six characters are cut to six plus "...", so "PlayerOne"
            // becomes "Player..."; this branch reads nickName directly.
            if (nickName.length() <= 6) {
                return nickName;
            } else {
                return nickName.substring(0, 6) + "...";
            }
        } else if (type == TYPE_PHONE) {
            return mobile;

        } else if (type == TYPE_GUEST) {
            return isChange ? MDKTools.getString("guest_account") : MDKTools.getString("guest_login_tips");
        } else if (TextUtils.isEmpty(loginAccount)) {
            return "";

        } else if (type == TYPE_ACCOUNT) {
            // Shows email only when loginAccount contains "@" and email is set; otherwise it shows
            // the first set value of mobile, name and email, and if none is set, the loginAccount
            // below.
            if (!loginAccount.contains("@") || TextUtils.isEmpty(email)) {
                if (!TextUtils.isEmpty(mobile)) {
                    return mobile;

                } else if (!TextUtils.isEmpty(name)) {
                    return name;

                } else if (!TextUtils.isEmpty(email)) {
                    return email;
                }
            } else {
                return email;
            }
        }
        return loginAccount;
    }

    @Override
    public String toString() {
        // Leaves out nickName, thirdParams, ext and the two transient tickets.
        return "Account{" +
                "id=" + id +
                ", loginAccount='" + loginAccount + '\'' +
                ", type=" + type +
                ", uid='" + uid + '\'' +
                ", name='" + name + '\'' +
                ", email='" + email + '\'' +
                ", mobile='" + mobile + '\'' +
                ", emailVerify='" + emailVerify + '\'' +
                ", realName='" + realName + '\'' +
                ", identityCard='" + identityCard + '\'' +
                ", token='" + token + '\'' +
                ", loginTime=" + loginTime +
                '}';
    }


    public static Map<String, Integer> getColumn() {
        Map<String, Integer> columns = new HashMap<>();
        columns.put("id", TYPE_INT);
        columns.put("login_account", TYPE_STRING);
        columns.put("type", TYPE_INT);
        columns.put("uid", TYPE_STRING);
        columns.put("name", TYPE_STRING);
        columns.put("email", TYPE_STRING);
        columns.put("mobile", TYPE_STRING);
        columns.put("is_email_verify", TYPE_STRING);
        columns.put("real_name", TYPE_STRING);
        columns.put("identity_card", TYPE_STRING);
        columns.put("token", TYPE_STRING);
        columns.put("login_time", TYPE_LONG);
        columns.put("ext", TYPE_STRING);
        columns.put("nick_name", TYPE_STRING);
        return columns;
    }

}
