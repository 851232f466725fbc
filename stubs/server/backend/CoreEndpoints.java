// Part of the back-end stand-in (see BackEnd): the framework's and the SDK base's endpoints, the
// string tables the project ships (under its CDN paths) and the fonts.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;

final class CoreEndpoints {
    static final File STRING_TABLES = new File("src/main/assets/sdk/s");
    static final File FONT = new File("stubs/server/files/font.ttf");

    private CoreEndpoints() {
    }

    static void register(BackEnd backEnd) {
        File[] tables = STRING_TABLES.listFiles((dir, name) -> name.endsWith(".json"));
        Arrays.sort(tables);
        backEnd.on("m202003049-version.json", request -> {
            StringBuilder all = new StringBuilder();
            for (File table : tables) {
                all.append(new String(Files.readAllBytes(table.toPath()), "UTF-8"));
            }
            return new JSONObject().put("version", all.toString().hashCode() & 0x7fffffff).toString();
        });
        for (File table : tables) {
            backEnd.on("m202003049-" + table.getName(), request -> Files.readAllBytes(table.toPath()));
        }
        backEnd.on("combo/granter/api/getClientConfig", request -> {
            String gameBiz = request.query.get("game_biz");
            if (gameBiz == null || gameBiz.isEmpty()) {
                return BackEnd.reply(-1, "game_biz required", null);
            }
            return BackEnd.reply(0, "OK", new JSONObject().put("game_biz", gameBiz));
        });
        backEnd.on("combo/granter/api/getFont", request -> {
            if (!request.query.getOrDefault("app_id", "").matches("\\d+")) {
                return BackEnd.reply(-1, "app_id required", null);
            }
            JSONArray fonts = new JSONArray();
            for (File table : tables) {
                String name = table.getName().replace(".json", ".ttf");
                fonts.put(new JSONObject().put("font_id", name).put("name", name)
                        .put("url", backEnd.base() + "fonts/" + name).put("md5", md5(Files.readAllBytes(FONT.toPath()))));
            }
            return BackEnd.reply(0, "OK", new JSONObject().put("fonts", fonts));
        });
        for (File table : tables) {
            backEnd.on("fonts/" + table.getName().replace(".json", ".ttf"), request -> Files.readAllBytes(FONT.toPath()));
        }
    }

    static String md5(byte[] bytes) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }
}
