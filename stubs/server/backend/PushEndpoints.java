// Part of the back-end stand-in (see BackEnd): the push endpoints. setAlias binds a role's alias (per
// region) to a device token, delAlias unbinds it; both are signed with the app's key (Tools.signNew).
package backend;

import com.landaRen.support.utils.Tools;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

final class PushEndpoints {
    private PushEndpoints() {
    }

    static void register(BackEnd backEnd) {
        backEnd.on("/device/setAlias", request -> alias(backEnd, request, true));
        backEnd.on("/device/delAlias", request -> alias(backEnd, request, false));
    }

    private static String alias(BackEnd backEnd, BackEnd.Request request, boolean bind) throws Exception {
        JSONObject body = request.json();
        Map<String, Object> signed = new TreeMap<>();
        for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("sign")) {
                signed.put(key, body.get(key));
            }
        }
        String appKey = appKey(body.optInt("app_id"));
        if (appKey == null || !Tools.signNew(signed, appKey).equals(body.optString("sign"))) {
            return BackEnd.reply(-1, "sign error", null);
        }
        String token = body.optString("device_token");
        if (token.isEmpty() || body.optString("alias").isEmpty() || body.optString("region").isEmpty()) {
            return BackEnd.reply(-1, "param error", null);
        }
        String key = "push.alias." + body.optString("region") + "." + body.optString("alias");
        if (bind) {
            backEnd.store.put(key, token);
        } else if (token.equals(backEnd.store.get(key))) {
            backEnd.store.remove(key);
        } else {
            return BackEnd.reply(-1, "alias not bound to this device", null);
        }
        return BackEnd.reply(0, "OK", null);
    }

    /** The key the app's config gives its app id. */
    private static String appKey(int appId) throws Exception {
        JSONArray envs = new JSONObject(Files.readString(Path.of("src/main/assets/config_center.json"))).getJSONArray("envs");
        for (int i = 0; i < envs.length(); i++) {
            if (envs.getJSONObject(i).optInt("app_id") == appId) {
                return envs.getJSONObject(i).getString("app_key");
            }
        }
        return null;
    }
}
