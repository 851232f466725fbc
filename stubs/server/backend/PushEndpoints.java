// Part of the back-end stand-in (see BackEnd): the push endpoints. setAlias binds a role's alias (per
// region) to a device token, delAlias unbinds it; both are signed with the app's key (Tools.signNew).
package backend;

import org.json.JSONObject;

final class PushEndpoints {
    private PushEndpoints() {
    }

    static void register(BackEnd backEnd) {
        backEnd.on("/device/setAlias", request -> alias(backEnd, request, true));
        backEnd.on("/device/delAlias", request -> alias(backEnd, request, false));
    }

    private static String alias(BackEnd backEnd, BackEnd.Request request, boolean bind) throws Exception {
        JSONObject body = request.json();
        if (!LoginModuleEndpoints.signed(body, body)) {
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
}
