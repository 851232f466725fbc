// Part of the back-end stand-in (see BackEnd): the SDK's own account server (login config, phone
// login with SMS codes, password login, token check, guest login, email register with email codes,
// reactivation, the human check) and the captcha service the human check asks. Accounts, codes and
// tokens live in the store; each request is checked against what earlier ones stored. An SMS or
// email "sent" is printed (sms <phone> <code>) and kept under "mdk_code:<phone or email>".
// Passwords come RSA-encrypted: the stand-in cannot decrypt them and does not try.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public final class SdkLoginEndpoints {
    static final int TOKEN_INVALID = -100;
    static final int GUEST_FULL = -3101;
    static final int EMAIL_REGISTERED = -3102;
    static final int PHONE_NOT_REGISTERED = -3105;
    static final int EMAIL_NOT_REGISTERED = -3106;
    /** Guests one device may still make. */
    static final int GUESTS_PER_DEVICE = 1;

    private SdkLoginEndpoints() {
    }

    static void register(BackEnd b) {
        b.on("mdk/shield/api/loadConfig", r -> {
            JSONObject body = r.json();
            if (appKey(body.optString("game_key")) == null) {
                return BackEnd.reply(-1, "unknown game", null);
            }
            return BackEnd.reply(0, "OK", new JSONObject().put("id", 1).put("game_key", body.getString("game_key"))
                    .put("client", body.optString("client")).put("identity", "I_MOBILE").put("guest", true)
                    .put("scene", "S_NORMAL").put("thirdparty", new JSONArray().put("tp")).put("ignore_versions", "")
                    .put("enable_email_captcha", false).put("disable_mmt", false));
        });
        b.on("mdk/shield/api/loginCaptcha", r -> {
            String mobile = r.json().optString("mobile");
            if (!mobile.matches("1\\d{10}")) {
                return BackEnd.reply(-1, "invalid mobile", null);
            }
            send(b, mobile);
            return BackEnd.reply(0, "OK", new JSONObject().put("action", b.store.containsKey("mdk_mobile:" + mobile) ? "Login" : "Regist"));
        });
        b.on("mdk/shield/api/loginMobile", r -> {
            JSONObject body = r.json();
            String mobile = body.optString("mobile");
            if (!codeMatches(b, mobile, body.optString("captcha"))) {
                return BackEnd.reply(-1, "验证码错误", null);
            }
            JSONObject account = find(b, mobile);
            if (account == null) {
                if (!"Regist".equals(body.optString("action"))) {
                    return BackEnd.reply(-1, "no account", null);
                }
                account = create(b, r, "mobile", mobile);
            }
            return login(b, r, account);
        });
        b.on("mdk/shield/api/login", r -> {
            JSONObject body = r.json();
            String name = body.optString("account");
            if (!body.optBoolean("is_crypto") || !isRsaBlock(body.optString("password"))) {
                return BackEnd.reply(-1, "password not encrypted", null);
            }
            JSONObject account = find(b, name);
            if (account == null) {
                return name.contains("@") ? BackEnd.reply(EMAIL_NOT_REGISTERED, "email not registered", null)
                        : name.matches("1\\d{10}") ? BackEnd.reply(PHONE_NOT_REGISTERED, "phone not registered", null)
                        : BackEnd.reply(-1, "账号或密码错误", null);
            }
            return login(b, r, account);
        });
        b.on("mdk/shield/api/verify", r -> {
            JSONObject body = r.json();
            JSONObject account = account(b, body.optString("uid"));
            if (account == null || !account.optString("token").equals(body.optString("token")) || account.optString("token").isEmpty()) {
                return BackEnd.reply(TOKEN_INVALID, "登录已失效", null);
            }
            return login(b, r, account);
        });
        b.on("mdk/shield/api/reactivate", r -> {
            String ticket = r.json().optString("reactivate_ticket");
            JSONObject account = find(b, (String) b.store.get("mdk_reactivate:" + ticket));
            if (ticket.isEmpty() || account == null) {
                return BackEnd.reply(-1, "invalid ticket", null);
            }
            b.store.remove("mdk_reactivate:" + ticket);
            account.put("frozen", false);
            return login(b, r, account);
        });
        b.on("mdk/guest/guest/login", r -> {
            JSONObject body = r.json();
            if (!signed(body)) {
                return BackEnd.reply(-1, "bad sign", null);
            }
            String device = body.optString("device");
            Object guest = b.store.get("mdk_guest:" + device);
            if (guest == null && (int) b.store.getOrDefault("mdk_guests_made:" + device, 0) >= GUESTS_PER_DEVICE) {
                return BackEnd.reply(GUEST_FULL, "游客体验次数已用完", null);
            }
            boolean newly = guest == null;
            if (newly) {
                guest = 90000000L + b.store.size();
                b.store.put("mdk_guest:" + device, guest);
                b.store.merge("mdk_guests_made:" + device, 1, (x, y) -> (int) x + (int) y);
            }
            return BackEnd.reply(0, "OK", new JSONObject().put("guest_id", guest).put("newly", newly));
        });
        b.on("mdk/shield/api/createMmt", r -> {
            String key = UUID.randomUUID().toString().replace("-", "");
            String challenge = md5(key + "challenge");
            b.store.put("mdk_mmt:" + key, challenge);
            return BackEnd.reply(0, "OK", new JSONObject().put("mmt_data", new JSONObject().put("gt", md5(r.json().optString("game_key")))
                    .put("challenge", challenge).put("success", 1).put("new_captcha", "true").put("mmt_key", key)));
        });
        // the captcha service: a challenge it made is validated once the user passed it
        b.on("ajax/validate", r -> {
            JSONObject body = r.json();
            String challenge = body.optString("challenge");
            if (!b.store.containsValue(challenge) || body.optString("gt").isEmpty()) {
                return new JSONObject().put("status", "fail").toString();
            }
            return new JSONObject().put("validate", md5("validated:" + challenge)).toString();
        });
        b.on("mdk/shield/api/checkAccount", r -> {
            JSONObject body = r.json();
            return BackEnd.reply(0, "OK", new JSONObject().put("exist", find(b, body.optString("account")) != null).put("mmt_requred", false));
        });
        b.on("mdk/shield/api/emailCaptcha", r -> {
            JSONObject body = r.json();
            String email = body.optString("email");
            if (!email.contains("@") || body.has("mmt") && !passed(b, body.getJSONObject("mmt").optString("key"),
                    body.getJSONObject("mmt").optString("geetest_challenge"), body.getJSONObject("mmt").optString("geetest_validate"))) {
                return BackEnd.reply(-1, "human check failed", null);
            }
            send(b, email);
            return BackEnd.reply(0, "OK", null);
        });
        b.on("mdk/shield/api/registByEmail", r -> {
            JSONObject body = r.json();
            String email = body.optString("email");
            if (!email.contains("@") || !isRsaBlock(body.optString("password"))) {
                return BackEnd.reply(-1, "invalid email or password", null);
            }
            if (find(b, email) != null) {
                return BackEnd.reply(EMAIL_REGISTERED, "邮箱已注册", null);
            }
            boolean human = body.has("mmt_key") && passed(b, body.getString("mmt_key"), body.optString("geetest_challenge"), body.optString("geetest_validate"));
            boolean coded = body.has("captcha") && codeMatches(b, email, body.optString("captcha"));
            if (!human && !coded) {
                return BackEnd.reply(-1, "验证码错误", null);
            }
            return login(b, r, create(b, r, "email", email));
        });
    }

    /** The login answer for an account: a fresh token (verify keeps the one it checked), and what the account still needs. */
    static String login(BackEnd b, BackEnd.Request r, JSONObject account) throws Exception {
        JSONObject answer = new JSONObject();
        if (account.optBoolean("frozen")) {
            String ticket = UUID.randomUUID().toString();
            b.store.put("mdk_reactivate:" + ticket, account.getString("uid"));
            account.put("token", "");
            return BackEnd.reply(0, "OK", answer.put("reactivate_required", true).put("account", view(account).put("reactivate_ticket", ticket)));
        }
        if (!r.path.endsWith("shield/api/verify")) {
            account.put("token", UUID.randomUUID().toString().replace("-", ""));
        }
        String device = r.headers.getOrDefault("x-rpc-device_id", "");
        JSONArray devices = account.getJSONArray("devices");
        boolean known = false;
        for (int i = 0; i < devices.length(); i++) {
            known |= devices.getString(i).equals(device);
        }
        JSONObject view = view(account);
        if (!known) {
            String ticket = UUID.randomUUID().toString();
            b.store.put("mdk_grant:" + ticket, account.getString("uid"));
            view.put("device_grant_ticket", ticket);
        }
        // what the account server asks of the account before the login counts
        return BackEnd.reply(0, "OK", answer.put("account", view).put("device_grant_required", !known)
                .put("safe_moblie_required", account.optBoolean("safe_mobile_required")).put("reactivate_required", false)
                .put("realname_operation", account.optString("realname_operation")));
    }

    static JSONObject create(BackEnd b, BackEnd.Request r, String field, String value) throws Exception {
        String uid = String.valueOf(10000000 + b.store.size());
        JSONObject account = new JSONObject().put("uid", uid).put(field, value).put("email", field.equals("email") ? value : "")
                .put("mobile", field.equals("mobile") ? value : "").put("devices", new JSONArray().put(r.headers.getOrDefault("x-rpc-device_id", "")));
        b.store.put("mdk_account:" + uid, account);
        b.store.put("mdk_" + field + ":" + value, uid);
        return account;
    }

    /** The account a login name (mobile, email or uid) names, or null. */
    public static JSONObject find(BackEnd b, String name) {
        if (name == null) {
            return null;
        }
        Object uid = b.store.getOrDefault("mdk_mobile:" + name, b.store.getOrDefault("mdk_email:" + name, name));
        return account(b, String.valueOf(uid));
    }

    static JSONObject account(BackEnd b, String uid) {
        return (JSONObject) b.store.get("mdk_account:" + uid);
    }

    /** The fields the client reads (LoginEntity). */
    static JSONObject view(JSONObject account) throws Exception {
        JSONObject view = new JSONObject();
        for (String key : new String[]{"uid", "name", "email", "mobile", "realname", "identity_card", "token", "safe_mobile"}) {
            view.put(key, account.optString(key));
        }
        return view.put("is_email_verify", account.optString("email").isEmpty() ? "0" : "1");
    }

    static void send(BackEnd b, String to) {
        String code = String.format("%06d", (int) (Math.random() * 1_000_000));
        b.store.put("mdk_code:" + to, code);
        System.out.println("sms " + to + " " + code);
    }

    static boolean codeMatches(BackEnd b, String to, String code) {
        return !code.isEmpty() && code.equals(b.store.get("mdk_code:" + to)) && b.store.remove("mdk_code:" + to) != null;
    }

    /** The human check of mmt key was passed: the captcha service validated its challenge. */
    static boolean passed(BackEnd b, String key, String challenge, String validate) throws Exception {
        return challenge.equals(b.store.get("mdk_mmt:" + key)) && validate.equals(md5("validated:" + challenge))
                && b.store.remove("mdk_mmt:" + key) != null;
    }

    /** An RSA-1024 block, as the client's public key gives: 128 bytes in Base64. */
    static boolean isRsaBlock(String text) {
        try {
            return Base64.getMimeDecoder().decode(text).length == 128;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** The body signed with the app key of its game_key: MD5 of the sorted fields (g_version is sent unsigned). */
    static boolean signed(JSONObject body) throws Exception {
        String key = appKey(body.optString("game_key"));
        Map<String, Object> fields = new TreeMap<>();
        for (Iterator<String> it = body.keys(); it.hasNext(); ) {
            String name = it.next();
            if (!name.equals("sign") && !name.equals("g_version")) {
                fields.put(name, body.get(name));
            }
        }
        StringBuilder text = new StringBuilder();
        fields.forEach((k, v) -> text.append(text.length() > 0 ? "&" : "").append(k).append('=').append(v));
        return key != null && md5(text + "&key=" + key).equals(body.optString("sign"));
    }

    /** The app key config_center.json gives the game (game_biz), or null. */
    static String appKey(String gameBiz) throws Exception {
        JSONArray envs = new JSONObject(Files.readString(Path.of("src/main/assets/config_center.json"))).getJSONArray("envs");
        for (int i = 0; i < envs.length(); i++) {
            if (envs.getJSONObject(i).getString("game_biz").equals(gameBiz)) {
                return envs.getJSONObject(i).getString("app_key");
            }
        }
        return null;
    }

    static String md5(String text) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
    }
}
