// Part of the back-end stand-in (see BackEnd): the agreement endpoints. The current agreement version
// is kept in the store ("agreement.major", "agreement.minimum", "marketing.version"; a test raises them
// to publish a new version), each user's marketing choice under "marketing:<uid>".
package backend;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

final class AgreementEndpoints {
    private AgreementEndpoints() {
    }

    static void register(BackEnd b) {
        // Launch agreement: whether the versions the client holds are the current ones.
        b.on("combo/granter/api/compareProtocolVersion", r -> BackEnd.reply(0, "OK", versions(b, r)));
        // Login agreement: the versions and the agreement texts in the asked language.
        b.on("combo/granter/api/getProtocol", r -> {
            JSONObject data = versions(b, r);
            String language = r.query.get("language");
            data.getJSONObject("protocol")
                    .put("id", 1)
                    .put("app_id", Integer.parseInt(r.query.get("app_id")))
                    .put("language", language)
                    .put("user_proto", text("User Agreement", data, language))
                    .put("priv_proto", text("Privacy Policy", data, language))
                    .put("create_time", System.currentTimeMillis() / 1000)
                    .put("is_accept", false);
            return BackEnd.reply(0, "OK", data);
        });
        // The marketing agreement of a signed-in user: new to them, updated since their choice, or
        // the choice they made.
        b.on("mdk/agreement/api/getAgreementInfos", r -> {
            if (empty(r.query.get("uid")) || empty(r.query.get("token"))) {
                return BackEnd.reply(-100, "invalid token", null);
            }
            int version = (int) b.store.getOrDefault("marketing.version", 1);
            JSONObject choice = (JSONObject) b.store.get("marketing:" + r.query.get("uid"));
            JSONObject info = new JSONObject()
                    .put("agreementId", 1)
                    .put("agreementVersion", version)
                    .put("title", "Marketing Agreement")
                    .put("contentUrl", b.base() + "agreement/marketing.html");
            if (choice == null) {
                info.put("reason", "NEW_AGREEMENT");
            } else if (choice.getInt("agreementVersion") < version) {
                info.put("reason", "AGREEMENT_UPDATE");
            } else {
                info.put("userStatus", "ACCEPT".equals(choice.getString("operation")) ? "ACCEPTED" : "DENIED");
            }
            return BackEnd.reply(0, "OK", new JSONObject().put("infoEntities", new JSONArray().put(info)));
        });
        b.on("mdk/agreement/api/operateAgreement", r -> {
            JSONObject body = r.json();
            if (empty(body.optString("uid")) || empty(body.optString("token"))) {
                return BackEnd.reply(-100, "invalid token", null);
            }
            b.store.put("marketing:" + body.getString("uid"), body);
            return BackEnd.reply(0, "OK", null);
        });
        // The agreement pages: the user site's page (its route after '#' stays in the browser) and the
        // marketing agreement's page.
        b.on("/", r -> r.host.startsWith("user.") ? page("Agreements") : new BackEnd.Answer(404, "text/plain", new byte[0]));
        b.on("agreement/marketing.html", r -> page("Marketing Agreement"));
    }

    /** {"modified": whether the asked versions differ from the current ones, "protocol": the current ones}. */
    private static JSONObject versions(BackEnd b, BackEnd.Request r) throws Exception {
        int major = (int) b.store.getOrDefault("agreement.major", 1);
        int minimum = (int) b.store.getOrDefault("agreement.minimum", 0);
        boolean modified = !String.valueOf(major).equals(r.query.get("major")) || !String.valueOf(minimum).equals(r.query.get("minimum"));
        return new JSONObject().put("modified", modified).put("protocol", new JSONObject().put("major", major).put("minimum", minimum));
    }

    private static String text(String title, JSONObject data, String language) throws Exception {
        JSONObject protocol = data.getJSONObject("protocol");
        return "<h3>" + title + "</h3><p>Version " + protocol.getInt("major") + "." + protocol.getInt("minimum") + " (" + language + ")</p>";
    }

    private static BackEnd.Answer page(String title) {
        return new BackEnd.Answer(200, "text/html; charset=utf-8", ("<html><body><h3>" + title + "</h3></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
