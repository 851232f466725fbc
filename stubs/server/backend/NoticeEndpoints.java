// Part of the back-end stand-in (see BackEnd): the announcement service. genAuthKey hands a signed-in
// player an auth key for an announcement app; with it getAlertAnn tells of a login-time alert,
// getAlertPic lists the pop pictures the player has not consumed yet (consumeAlertPic marks one) and
// announcement/pic/<id>.png serves each picture.
package backend;

import com.landaRen.support.utils.Tools;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

final class NoticeEndpoints {
    /** The pop pictures on offer: id, colour of the picture, link sent when it is tapped. */
    private static final Object[][] PICTURES = {
            {101, 0xFF2E7D32, "uniwebview://load_url?url=https%3A%2F%2Fevent.example%2Fsummer"},
            {102, 0xFF1565C0, "uniwebview://gamegoto?page=shop"},
    };
    /** The announcement that alerts at login. */
    private static final String ALERT_ID = "9001";

    private NoticeEndpoints() {
    }

    static void register(BackEnd backEnd) {
        backEnd.on("combo/granter/login/genAuthKey", request -> genAuthKey(backEnd, request));
        backEnd.on("announcement/api/getAlertAnn", request -> {
            Map<String, String> key = authKey(backEnd, request);
            if (key == null) {
                return BackEnd.reply(-100, "authkey error", null);
            }
            // The alert is given once per player; the announcement stays unread (the page is not here).
            boolean alert = ((Set<String>) backEnd.store.computeIfAbsent("notice.alerted", k -> ConcurrentHashMap.newKeySet()))
                    .add(key.get("open_id") + "." + key.get("region"));
            return BackEnd.reply(0, "OK", new JSONObject().put("alert", alert).put("alert_id", ALERT_ID)
                    .put("remind", true).put("extra_remind", false));
        });
        backEnd.on("announcement/api/getAlertPic", request -> {
            Map<String, String> key = authKey(backEnd, request);
            if (key == null) {
                return BackEnd.reply(-100, "authkey error", null);
            }
            Set<String> consumed = consumed(backEnd, key);
            JSONArray list = new JSONArray();
            for (Object[] picture : PICTURES) {
                if (!consumed.contains(String.valueOf(picture[0]))) {
                    list.put(new JSONObject().put("id", picture[0]).put("mode", 0).put("url", picture[2])
                            .put("img", backEnd.base() + "announcement/pic/" + picture[0] + ".png"));
                }
            }
            return BackEnd.reply(0, "OK", new JSONObject().put("total", list.length()).put("list", list));
        });
        backEnd.on("announcement/api/consumeAlertPic", request -> {
            Map<String, String> key = authKey(backEnd, request);
            if (key == null) {
                return BackEnd.reply(-100, "authkey error", null);
            }
            consumed(backEnd, key).add(request.query.get("pic_id"));
            return BackEnd.reply(0, "OK", new JSONObject());
        });
        for (Object[] picture : PICTURES) {
            backEnd.on("announcement/pic/" + picture[0] + ".png", request -> image((Integer) picture[1]));
        }
    }

    /**
     * Checks the signature over the seven signed fields and that the announce URL in ext is the one
     * of the asked-for announcement app, then gives the player a new key for it.
     */
    private static Object genAuthKey(BackEnd backEnd, BackEnd.Request request) throws Exception {
        Map<String, String> signed = new LinkedHashMap<>();
        for (String name : new String[]{"app_id", "channel_id", "open_id", "combo_token", "auth_appid", "ext", "region"}) {
            signed.put(name, request.query.getOrDefault(name, ""));
        }
        String appKey = appKey(signed.get("app_id"));
        if (appKey == null || !Tools.signNewString(signed, appKey).equals(request.query.get("sign"))) {
            return BackEnd.reply(-1, "sign error", null);
        }
        if (signed.get("open_id").isEmpty() || signed.get("combo_token").isEmpty() || signed.get("region").isEmpty()) {
            return BackEnd.reply(-101, "not logged in", null);
        }
        String url = new JSONObject(signed.get("ext")).optString("url");
        String query = URI.create(url).getQuery();
        if (signed.get("auth_appid").isEmpty() || query == null || !("&" + query + "&").contains("&auth_appid=" + signed.get("auth_appid") + "&")) {
            return BackEnd.reply(-1, "auth_appid error", null);
        }
        String authKey = UUID.randomUUID().toString().replace("-", "");
        Map<String, String> key = new LinkedHashMap<>();
        key.put("open_id", signed.get("open_id"));
        key.put("region", signed.get("region"));
        key.put("auth_appid", signed.get("auth_appid"));
        backEnd.store.put("notice.authkey." + authKey, key);
        return BackEnd.reply(0, "OK", new JSONObject().put("authkey", authKey)
                .put("authkey_ver", Integer.parseInt(request.query.getOrDefault("authkey_ver", "1")))
                .put("sign_type", Integer.parseInt(request.query.getOrDefault("sign_type", "2"))));
    }

    /** The player a request's authkey was given to, when it was given for the request's region. */
    @SuppressWarnings("unchecked")
    private static Map<String, String> authKey(BackEnd backEnd, BackEnd.Request request) {
        Map<String, String> key = (Map<String, String>) backEnd.store.get("notice.authkey." + request.query.get("authkey"));
        return key != null && key.get("region").equals(request.query.get("region")) ? key : null;
    }

    @SuppressWarnings("unchecked")
    private static Set<String> consumed(BackEnd backEnd, Map<String, String> key) {
        return (Set<String>) backEnd.store.computeIfAbsent("notice.consumed." + key.get("open_id") + "." + key.get("region"),
                k -> ConcurrentHashMap.newKeySet());
    }

    /** The key the app's config gives its app id. */
    static String appKey(String appId) throws Exception {
        JSONArray envs = new JSONObject(Files.readString(Path.of("src/main/assets/config_center.json"))).getJSONArray("envs");
        for (int i = 0; i < envs.length(); i++) {
            if (String.valueOf(envs.getJSONObject(i).optInt("app_id")).equals(appId)) {
                return envs.getJSONObject(i).getString("app_key");
            }
        }
        return null;
    }

    /** A picture of one colour, as PNG. */
    private static BackEnd.Answer image(int argb) throws Exception {
        BufferedImage image = new BufferedImage(166, 187, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(argb));
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new BackEnd.Answer(200, "image/png", out.toByteArray());
    }
}
