// Part of the back-end stand-in (see BackEnd): the SDK's cashier service (pay ways, orders, order
// state). Requests name a logged-in account (who: account, token), checked against the accounts the
// login endpoints keep; an order is signed with the game's app key. Orders are kept in the store
// ("mdk_order:<order_no>") and stay unpaid: nothing here takes money.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public final class PayEndpoints {
    /** Order state: made, not paid. */
    static final int UNPAID = 1;

    private PayEndpoints() {
    }

    static void register(BackEnd b) {
        // CNY buyers in China may pay by WeChat or Alipay (Alipay with Huabei instalments); no other
        // currency is sold here.
        b.on("luckycat/luckycat/listPayPlat", r -> {
            JSONObject body = r.json();
            if (!loggedIn(b, body)) {
                return BackEnd.reply(SdkLoginEndpoints.TOKEN_INVALID, "登录已失效", null);
            }
            JSONArray plats = new JSONArray();
            if ("CNY".equals(body.optString("currency")) && "CHN".equals(body.optString("country"))) {
                plats.put(new JSONObject().put("name", "weixin").put("pay_type", new JSONArray()));
                plats.put(new JSONObject().put("name", "alipay").put("pay_type", new JSONArray().put(new JSONObject().put("name", "pcredit"))));
            }
            return BackEnd.reply(0, "OK", new JSONObject().put("pay_plats", plats));
        });
        b.on("luckycat/luckycat/createOrder", r -> {
            JSONObject body = r.json();
            JSONObject order = body.getJSONObject("order");
            if (!loggedIn(b, body) || !order.optString("account").equals(body.getJSONObject("who").optString("account"))) {
                return BackEnd.reply(SdkLoginEndpoints.TOKEN_INVALID, "登录已失效", null);
            }
            if (!signed(order, body.optString("game_key"), body.optString("sign"))) {
                return BackEnd.reply(-1, "bad sign", null);
            }
            String plat = order.optString("pay_plat");
            if (order.optInt("amount") <= 0 || !plat.equals("alipay") && !plat.equals("weixin")) {
                return BackEnd.reply(-1, "invalid order", null);
            }
            String orderNo = UUID.randomUUID().toString().replace("-", "");
            b.store.put("mdk_order:" + orderNo, order.put("status", UNPAID));
            String amount = String.format(Locale.ROOT, "%.2f", order.getInt("amount") / 100.0);
            // Alipay gets an order string for its app, WeChat the page of its H5 cashier
            String encodeOrder = plat.equals("weixin")
                    ? "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=wx" + orderNo + "&package=" + order.getInt("amount")
                    : "out_trade_no=" + orderNo + "&total_amount=" + amount + "&subject=" + order.optString("goods_title")
                    + (order.optString("pay_type").equals("pcredit") ? "&enable_pay_channels=pcredit" : "");
            return BackEnd.reply(0, "OK", new JSONObject().put("order_no", orderNo).put("currency", order.optString("currency"))
                    .put("amount", amount).put("foreign_serial", order.optString("price_tier")).put("encode_order", encodeOrder));
        });
        b.on("luckycat/luckycat/checkOrder", r -> {
            JSONObject body = r.json();
            JSONObject order = (JSONObject) b.store.get("mdk_order:" + body.optString("order_no"));
            if (!loggedIn(b, body) || order == null || !order.optString("account").equals(body.getJSONObject("who").optString("account"))) {
                return BackEnd.reply(-1, "no such order", null);
            }
            return BackEnd.reply(0, "OK", new JSONObject().put("status", order.getInt("status"))
                    .put("goods_title", order.optString("goods_title")).put("amount", order.optString("amount")));
        });
    }

    /** who names an account whose current token it holds. */
    private static boolean loggedIn(BackEnd b, JSONObject body) {
        JSONObject who = body.optJSONObject("who");
        JSONObject account = who == null ? null : SdkLoginEndpoints.account(b, who.optString("account"));
        return account != null && !account.optString("token").isEmpty() && account.optString("token").equals(who.optString("token"));
    }

    /** MD5 of the order's sorted fields (null as empty) and the app key of the game. */
    private static boolean signed(JSONObject order, String gameKey, String sign) throws Exception {
        String key = SdkLoginEndpoints.appKey(gameKey);
        Map<String, Object> fields = new TreeMap<>();
        for (String name : order.keySet()) {
            fields.put(name, order.isNull(name) ? "" : order.get(name));
        }
        StringBuilder text = new StringBuilder();
        fields.forEach((k, v) -> text.append(text.length() > 0 ? "&" : "").append(k).append('=').append(v));
        return key != null && SdkLoginEndpoints.md5(text + "&key=" + key).equals(sign);
    }
}
