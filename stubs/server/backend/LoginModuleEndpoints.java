// Part of the back-end stand-in (see BackEnd): the combo login module's endpoints (config, combo
// login, play-time heartbeat, price tiers, QR login). Signed requests are checked against the app
// key the config center names.
package backend;

import com.landaRen.support.utils.Tools;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public final class LoginModuleEndpoints {
    /** Prices a currency offers, by tier. */
    private static final Map<String, double[]> TIERS = Map.of(
            "CNY", new double[]{6, 30, 68, 128, 328, 648},
            "USD", new double[]{0.99, 4.99, 9.99, 19.99, 49.99, 99.99});

    private LoginModuleEndpoints() {
    }

    static void register(BackEnd b) {
        b.on("combo/granter/api/getConfig", r -> {
            if (NoticeEndpoints.appKey(r.query.get("app_id")) == null) {
                return BackEnd.reply(-1, "unknown app", null);
            }
            return BackEnd.reply(0, "OK", new JSONObject()
                    .put("announce_url", b.base() + "announcement/index.html?app_id=" + r.query.get("app_id") + "&channel_id=" + r.query.get("channel_id"))
                    .put("push_alias_type", 1).put("protocol", true).put("qr_enabled", true).put("log_level", "INFO"));
        });
        b.on("combo/granter/login/v2/login", r -> {
            JSONObject body = r.json();
            if (!signed(body, body)) {
                return BackEnd.reply(-1, "bad sign", null);
            }
            JSONObject data = new JSONObject(body.getString("data"));
            String account = body.get("channel_id") + ":" + data.getString("uid");
            String openId = (String) b.store.computeIfAbsent("combo_open_id:" + account, k -> String.valueOf(100000 + b.store.size()));
            b.store.put("combo_uid:" + openId, data.getString("uid"));
            if (playedOut(b, openId)) {
                return BackEnd.reply(-108, "play time is up for today", null);
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            b.store.put("combo_token:" + openId, token);
            return BackEnd.reply(0, "OK", new JSONObject().put("combo_id", Long.parseLong(openId) * 10).put("open_id", openId)
                    .put("combo_token", token).put("heartbeat", true).put("account_type", 1)
                    .put("data", new JSONObject().put("guest", data.optBoolean("guest")).toString()));
        });
        // one beat a minute of play; stop once the minutes reach the account's limit (its play_minutes_limit)
        b.on("combo/granter/api/heartBeat", r -> {
            JSONObject body = r.json();
            String openId = body.optString("open_id");
            if (!signed(body, body) || !body.optString("combo_token").equals(b.store.get("combo_token:" + openId))) {
                return BackEnd.reply(-100, "token invalid", null);
            }
            b.store.merge("played_minutes:" + openId, 1, (a, c) -> (Integer) a + (Integer) c);
            return BackEnd.reply(0, "OK", new JSONObject().put("stop", playedOut(b, openId)));
        });
        b.on("mdk/shopwindow/shopwindow/listPriceTier", r -> {
            String currency = r.json().optString("currency");
            if (!TIERS.containsKey(currency)) {
                return BackEnd.reply(-1, "unsupported currency " + currency, null);
            }
            JSONArray tiers = new JSONArray();
            double[] prices = TIERS.get(currency);
            for (int i = 0; i < prices.length; i++) {
                tiers.put(new JSONObject().put("tier_id", "Tier_" + (i + 1)).put("currency", currency).put("price", String.format(Locale.ROOT, "%.2f", prices[i])));
            }
            return BackEnd.reply(0, "OK", new JSONObject().put("tiers", tiers));
        });
        // the other screen (PC or console) that shows the QR code fetches a ticket for it
        b.on("combo/panda/qrcode/fetch", r -> {
            JSONObject body = r.json();
            String ticket = UUID.randomUUID().toString().replace("-", "");
            b.store.put("qr_ticket:" + ticket, "init");
            return BackEnd.reply(0, "OK", new JSONObject().put("url", "https://user.example/qr_code_in_game.html?app_id="
                    + body.getInt("app_id") + "&app_name=" + body.optString("app_name") + "&ticket=" + ticket));
        });
        b.on("combo/panda/qrcode/scan", r -> {
            JSONObject body = r.json();
            return advance(b, body, signed(body, body), "init", "scanned");
        });
        b.on("combo/panda/qrcode/confirm", r -> {
            JSONObject body = r.json();
            JSONObject flat = new JSONObject(body.toString());
            JSONObject payload = (JSONObject) flat.remove("payload");
            for (String key : new String[]{"proto", "raw", "ext"}) {
                flat.put("payload." + key, payload.get(key));
            }
            JSONObject raw = new JSONObject(payload.getString("raw"));
            boolean valid = signed(flat, body) && raw.optString("combo_token").equals(b.store.get("combo_token:" + raw.optString("open_id")));
            return advance(b, body, valid, "scanned", "confirmed");
        });
    }

    private static String advance(BackEnd b, JSONObject body, boolean valid, String from, String to) throws Exception {
        String key = "qr_ticket:" + body.optString("ticket");
        if (!valid) {
            return BackEnd.reply(-1, "bad request", null);
        }
        if (!b.store.replace(key, from, to)) {
            return BackEnd.reply(-106, "qrcode expired", null);
        }
        return BackEnd.reply(0, "OK", null);
    }

    private static boolean playedOut(BackEnd b, String openId) {
        JSONObject account = SdkLoginEndpoints.account(b, String.valueOf(b.store.get("combo_uid:" + openId)));
        return account != null && account.has("play_minutes_limit")
                && (Integer) b.store.getOrDefault("played_minutes:" + openId, 0) >= account.optInt("play_minutes_limit");
    }

    /** Whether request's sign is the app's signNew of params but "sign". */
    static boolean signed(JSONObject params, JSONObject request) throws Exception {
        String key = NoticeEndpoints.appKey(String.valueOf(request.opt("app_id")));
        Map<String, Object> values = new TreeMap<>();
        for (String name : params.keySet()) {
            if (!name.equals("sign")) {
                values.put(name, params.isNull(name) ? "" : params.get(name));
            }
        }
        return key != null && Tools.signNew(values, key).equals(request.optString("sign"));
    }
}
