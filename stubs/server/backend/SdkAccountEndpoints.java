// Part of the back-end stand-in (see BackEnd): the account services of the SDK's account server
// (guest bind and delete, action tickets and the codes sent for them, safe phone, real name and its
// change, the new-device check, TapTap linking, the face check) and the face-verification service
// the face SDK asks. It works on the accounts SdkLoginEndpoints keeps; an action ticket is kept under
// "mdk_ticket:<ticket>" with its action, account and what was proved with it.
package backend;

import static backend.SdkLoginEndpoints.account;
import static backend.SdkLoginEndpoints.codeMatches;
import static backend.SdkLoginEndpoints.isRsaBlock;
import static backend.SdkLoginEndpoints.send;
import static backend.SdkLoginEndpoints.signed;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

public final class SdkAccountEndpoints {
    static final int TICKET_EXPIRED = -276;
    static final int BIND_REPEATED = -3103;

    private SdkAccountEndpoints() {
    }

    static void register(BackEnd b) {
        b.on("mdk/guest/guest/bind", r -> {
            JSONObject body = r.json();
            JSONObject account = account(b, body.optString("aid"));
            if (!signed(body) || !guestOf(b, body)) {
                return BackEnd.reply(-1, "bad sign or guest", null);
            }
            if (account == null || !account.optString("token").equals(body.optString("token"))) {
                return BackEnd.reply(SdkLoginEndpoints.TOKEN_INVALID, "登录已失效", null);
            }
            b.store.remove("mdk_guest:" + body.getString("device"));
            b.store.put("mdk_guest_bound:" + body.getString("guest_id"), account.getString("uid"));
            return BackEnd.reply(0, "OK", new JSONObject());
        });
        b.on("mdk/guest/guest/delete", r -> {
            JSONObject body = r.json();
            if (!signed(body) || !guestOf(b, body)) {
                return BackEnd.reply(-1, "bad sign or guest", null);
            }
            b.store.remove("mdk_guest:" + body.getString("device"));
            return BackEnd.reply(0, "OK", null);
        });
        b.on("mdk/shield/api/actionTicket", r -> {
            JSONObject body = r.json();
            JSONObject account = account(b, body.optString("account_id"));
            if (account == null || account.optString("token").isEmpty() || !account.optString("token").equals(body.optString("game_token"))) {
                return BackEnd.reply(SdkLoginEndpoints.TOKEN_INVALID, "登录已失效", null);
            }
            String ticket = UUID.randomUUID().toString();
            b.store.put("mdk_ticket:" + ticket, new JSONObject().put("action", body.optString("action_type")).put("uid", account.getString("uid")));
            return BackEnd.reply(0, "OK", new JSONObject().put("ticket", ticket));
        });
        // a code for a ticket's action: to the mobile given, else to the account's own mobile
        b.on("mdk/shield/api/mobileCaptcha", r -> {
            JSONObject body = r.json();
            JSONObject ticket = ticket(b, body.optString("action_ticket"), body.optString("action_type"));
            if (ticket == null || !human(b, r)) {
                return BackEnd.reply(ticket == null ? TICKET_EXPIRED : -1, ticket == null ? "ticket invalid" : "human check failed", null);
            }
            String to = body.optString("mobile").isEmpty() ? account(b, ticket.getString("uid")).optString("mobile") : body.getString("mobile");
            send(b, to);
            ticket.put("code_to", to);
            return BackEnd.reply(0, "OK", null);
        });
        b.on("mdk/shield/api/emailCaptchaByActionTicket", r -> {
            JSONObject body = r.json();
            JSONObject ticket = ticket(b, body.optString("action_ticket"), body.optString("action_type"));
            if (ticket == null || !human(b, r)) {
                return BackEnd.reply(ticket == null ? TICKET_EXPIRED : -1, ticket == null ? "ticket invalid" : "human check failed", null);
            }
            String email = account(b, ticket.getString("uid")).optString("email");
            send(b, email);
            ticket.put("code_to", email);
            return BackEnd.reply(0, "OK", null);
        });
        for (String path : new String[]{"mdk/shield/api/verifyEmailCaptcha", "mdk/shield/api/verifyMobileCaptcha"}) {
            b.on(path, r -> {
                JSONObject body = r.json();
                JSONObject ticket = ticket(b, body.optString("action_ticket"), body.optString("action_type"));
                if (ticket == null) {
                    return BackEnd.reply(TICKET_EXPIRED, "ticket invalid", null);
                }
                if (!codeMatches(b, ticket.optString("code_to"), body.optString("captcha"))) {
                    return BackEnd.reply(-1, "验证码错误", null);
                }
                ticket.put("verified", true);
                return BackEnd.reply(0, "OK", null);
            });
        }
        b.on("account/auth/api/bindSafeMobile", r -> {
            JSONObject body = r.json();
            JSONObject ticket = ticket(b, body.optString("ticket"), "bind_safemobile");
            String mobile = body.optString("mobile");
            if (ticket == null || !ticket.getString("uid").equals(body.optString("uid"))) {
                return BackEnd.reply(TICKET_EXPIRED, "ticket invalid", null);
            }
            if (!mobile.equals(ticket.optString("code_to")) || !codeMatches(b, mobile, body.optString("captcha"))) {
                return BackEnd.reply(-1, "验证码错误", null);
            }
            b.store.remove("mdk_ticket:" + body.getString("ticket"));
            account(b, ticket.getString("uid")).put("safe_mobile", mobile).remove("safe_mobile_required");
            return BackEnd.reply(0, "OK", null);
        });
        b.on("mdk/shield/api/bindRealname", r -> {
            JSONObject body = r.json();
            JSONObject ticket = ticket(b, body.optString("action_ticket"), "bind_realname");
            if (ticket == null) {
                return BackEnd.reply(TICKET_EXPIRED, "ticket invalid", null);
            }
            if (body.optString("realname").length() < 2 || !idNumber(body.optString("identity_card"))) {
                return BackEnd.reply(-1, "身份信息有误", null);
            }
            b.store.remove("mdk_ticket:" + body.getString("action_ticket"));
            account(b, ticket.getString("uid")).put("realname", body.getString("realname"))
                    .put("identity_card", body.getString("identity_card")).remove("realname_operation");
            return BackEnd.reply(0, "OK", new JSONObject().put("status", 1));
        });
        // the new name comes encrypted: the stand-in cannot read it, it only ends the request to change
        b.on("account/auth/api/modifyRealname", r -> {
            JSONObject body = r.json();
            JSONObject ticket = ticket(b, body.optString("action_ticket"), "modify_realname");
            if (ticket == null || !ticket.optBoolean("verified")) {
                return BackEnd.reply(TICKET_EXPIRED, "ticket invalid", null);
            }
            if (!body.optBoolean("is_crypto") || !isRsaBlock(body.optString("realname")) || !isRsaBlock(body.optString("identity_card"))) {
                return BackEnd.reply(-1, "not encrypted", null);
            }
            b.store.remove("mdk_ticket:" + body.getString("action_ticket"));
            account(b, ticket.getString("uid")).remove("realname_operation");
            return BackEnd.reply(0, "OK", new JSONObject());
        });
        // the new-device check: the ticket a login gave, then a code to the bound or the safe phone
        b.on("account/device/api/preGrantByTicket", r -> {
            JSONObject body = r.json();
            Object uid = b.store.get("mdk_grant:" + body.optString("action_ticket"));
            if (uid == null || !human(b, r)) {
                return BackEnd.reply(-1, uid == null ? "ticket invalid" : "human check failed", null);
            }
            JSONObject account = account(b, (String) uid);
            String to = account.optString("Way_SafeMobile".equals(body.optString("way")) ? "safe_mobile" : "mobile");
            if (to.isEmpty()) {
                return BackEnd.reply(-1, "no such phone", null);
            }
            send(b, to);
            String ticket = UUID.randomUUID().toString();
            b.store.put("mdk_ticket:" + ticket, new JSONObject().put("action", "device_grant").put("uid", uid).put("code_to", to)
                    .put("device", body.getJSONObject("device").optString("device_id")));
            return BackEnd.reply(0, "OK", new JSONObject().put("ticket", ticket));
        });
        b.on("account/device/api/grant", r -> {
            JSONObject body = r.json();
            JSONObject ticket = ticket(b, body.optString("ticket"), "device_grant");
            if (ticket == null || !codeMatches(b, ticket.getString("code_to"), body.optString("code"))) {
                return BackEnd.reply(-1, "验证码错误", null);
            }
            b.store.remove("mdk_ticket:" + body.getString("ticket"));
            JSONObject account = account(b, ticket.getString("uid"));
            account.getJSONArray("devices").put(ticket.getString("device"));
            return BackEnd.reply(0, "OK", new JSONObject().put("game_token", account.getString("token")));
        });
        b.on("mdk/shield/api/bindThirdparty", r -> {
            JSONObject body = r.json();
            JSONObject ticket = ticket(b, body.optString("action_ticket"), "bind_third");
            if (!signed(body) || ticket == null || !"tp".equals(body.optString("thirdparty"))) {
                return BackEnd.reply(-1, "bad sign or ticket", null);
            }
            String kid = new JSONObject(new String(Base64.getMimeDecoder().decode(body.getString("access_token")), StandardCharsets.UTF_8)).optString("kid");
            Object linked = b.store.putIfAbsent("mdk_tp:" + kid, ticket.getString("uid"));
            if (linked != null && !linked.equals(ticket.getString("uid"))) {
                return BackEnd.reply(BIND_REPEATED, "该TapTap账号已绑定其他账号", null);
            }
            return BackEnd.reply(0, "OK", null);
        });
        // the face check: a token for the ticket, the face service's verdict on it, the verdict by ticket
        b.on("mdk/shield/api/realPersonToken", r -> {
            JSONObject body = r.json();
            String ticketId = body.optString("action_ticket");
            JSONObject ticket = (JSONObject) b.store.get("mdk_ticket:" + ticketId);
            if (ticket == null || !ticket.getString("action").endsWith("_realperson")) {
                return BackEnd.reply(TICKET_EXPIRED, "ticket invalid", null);
            }
            String token = UUID.randomUUID().toString();
            b.store.put("mdk_face:" + token, ticketId);
            return BackEnd.reply(0, "OK", new JSONObject().put("token", token));
        });
        b.on("rp/verify", r -> {
            Object ticketId = b.store.remove("mdk_face:" + r.json().optString("token"));
            JSONObject ticket = ticketId == null ? null : (JSONObject) b.store.get("mdk_ticket:" + ticketId);
            if (ticket == null) {
                return new JSONObject().put("result", "AUDIT_NOT").put("code", "2").put("msg", "token invalid").toString();
            }
            ticket.put("verified", true);
            return new JSONObject().put("result", "AUDIT_PASS").put("code", "0").put("msg", "").toString();
        });
        b.on("mdk/shield/api/realPersonResult", r -> {
            JSONObject body = r.json();
            JSONObject ticket = ticket(b, body.optString("action_ticket"), body.optString("action_type"));
            boolean passed = ticket != null && ticket.optBoolean("verified");
            if (passed) {
                b.store.remove("mdk_ticket:" + body.getString("action_ticket"));
                account(b, ticket.getString("uid")).remove("realname_operation");
            }
            return BackEnd.reply(0, "OK", new JSONObject().put("status", passed ? 1 : 2));
        });
    }

    /** The ticket when it exists and was issued for the action. */
    static JSONObject ticket(BackEnd b, String id, String action) {
        JSONObject ticket = (JSONObject) b.store.get("mdk_ticket:" + id);
        return ticket != null && ticket.optString("action").equals(action) ? ticket : null;
    }

    /** The guest id is the guest the device made. */
    static boolean guestOf(BackEnd b, JSONObject body) {
        Object guest = b.store.get("mdk_guest:" + body.optString("device"));
        return guest != null && String.valueOf(guest).equals(body.optString("guest_id"));
    }

    /** The human check the request's verify header names was passed. */
    static boolean human(BackEnd b, BackEnd.Request r) throws Exception {
        String header = r.headers.get("x-rpc-verify");
        if (header == null) {
            return false;
        }
        JSONObject mmt = new JSONObject(header);
        return SdkLoginEndpoints.passed(b, mmt.optString("key"), mmt.optString("geetest_challenge"), mmt.optString("geetest_validate"));
    }

    /** A mainland ID number: 17 digits and a check character, or the 15-digit old form. */
    static boolean idNumber(String id) {
        if (id.matches("\\d{15}")) {
            return true;
        }
        if (!id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }
}
