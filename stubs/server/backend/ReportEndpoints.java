// Part of the back-end stand-in (see BackEnd): where the SDK's reports land. The analytics upload,
// the log batch (by topic) and the trace upload each check what their client sends, keep the events
// they accept in the store (lists under "analytics", "kibana:<topic>" and "trace") and answer in the
// form their client reads.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ReportEndpoints {
    private ReportEndpoints() {
    }

    static void register(BackEnd b) {
        // analysis.internal.H: {"data":[{msgId, eventTime, uploadContent{common_info, event_info}, ...}]}
        b.on("sdk/dataUpload", r -> {
            JSONArray data = r.json().getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject event = data.getJSONObject(i);
                JSONObject content = event.getJSONObject("uploadContent");
                if (event.optString("msgId").isEmpty() || !content.has("common_info") || !content.getJSONObject("event_info").has("module_name")) {
                    return BackEnd.reply(-1, "bad event " + i, null);
                }
            }
            keep(b, "analytics", data);
            return BackEnd.reply(0, "OK", null);
        });
        // KibanaDataReport: {"data":[row, ...]}, at most 20 rows, each with the device fields.
        b.on("common/h5log/log/batch", r -> {
            JSONArray data = r.json().getJSONArray("data");
            if (data.length() > 20) {
                return BackEnd.reply(-1, "too many rows", null);
            }
            for (int i = 0; i < data.length(); i++) {
                if (!data.getJSONObject(i).has("record_log_time") || !data.getJSONObject(i).has("device_id")) {
                    return BackEnd.reply(-1, "bad row " + i, null);
                }
            }
            keep(b, "kibana:" + r.query.get("topic"), data);
            return BackEnd.reply(0, "OK", null);
        });
        // TraceReportWorker, at the config center's data_report_domain: a JSON array of events,
        // signed in the headers. The secret is the client's own, so only the form is checked.
        b.on("/dataUpload", r -> {
            String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(r.body.getBytes(StandardCharsets.UTF_8))));
            if (!"hmac-sha1".equals(r.headers.get("cms-signature"))
                    || !String.valueOf(r.headers.get("content-type")).startsWith("application/json")
                    || !md5.equals(r.headers.get("content-md5"))
                    || !String.valueOf(r.headers.get("date")).matches("\\d+")
                    || !String.valueOf(r.headers.get("authorization")).matches("[0-9a-f]{40}")) {
                return new JSONObject().put("code", 403).put("message", "bad signature headers").toString();
            }
            keep(b, "trace", new JSONArray(r.body));
            return new JSONObject().put("code", 0).put("message", "OK").toString();
        });
    }

    /** The events of one kind the stand-in accepted, oldest first. */
    @SuppressWarnings("unchecked")
    public static List<JSONObject> received(BackEnd b, String kind) {
        return (List<JSONObject>) b.store.computeIfAbsent(kind, k -> Collections.synchronizedList(new ArrayList<JSONObject>()));
    }

    private static void keep(BackEnd b, String kind, JSONArray events) throws Exception {
        for (int i = 0; i < events.length(); i++) {
            received(b, kind).add(events.getJSONObject(i));
        }
    }
}
