// Stand-in for the maker's servers (SDK API, sign-in, config, reports, downloads), which are not
// rebuilt: one small HTTP server on loopback, on a free port. Each endpoint answers with the fields the
// client reads, computed from the request and from what earlier requests stored here. Billing answers
// unpaid. README names it.
package backend;

import com.landaRen.support.http.HttpUtils;
import com.landaRen.support.http.OkhttpHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;

public final class BackEnd {
    /** One request as the server saw it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String host;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final String body;

        Request(HttpExchange exchange, byte[] body) {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
                }
            }
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            host = headers.getOrDefault(ORIGINAL_HOST.toLowerCase(), "");
            this.body = new String(body, StandardCharsets.UTF_8);
        }

        /** The body as JSON (an empty object when it is empty). */
        public JSONObject json() throws Exception {
            return body.isEmpty() ? new JSONObject() : new JSONObject(body);
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }
    }

    /** Answers one path: a String (sent as JSON), a byte[] or an {@link Answer}. */
    public interface Endpoint {
        Object answer(Request request) throws Exception;
    }

    /** An answer with its own status and content type. */
    public static final class Answer {
        final int status;
        final String type;
        final byte[] body;

        public Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    static final String ORIGINAL_HOST = "X-Original-Host";

    private final HttpServer server;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    /** Every request, oldest first. */
    public final List<Request> received = Collections.synchronizedList(new ArrayList<>());
    /** What requests stored (accounts, orders, ...), by the keys the endpoints choose. */
    public final Map<String, Object> store = new ConcurrentHashMap<>();

    private BackEnd() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private static BackEnd running;

    /** Each area's endpoints. */
    private static final List<Consumer<BackEnd>> AREAS = List.of(
            CoreEndpoints::register,
            NoticeEndpoints::register,
            DownloadEndpoints::register,
            ReportEndpoints::register,
            PushEndpoints::register,
            SdkLoginEndpoints::register,
            LoginModuleEndpoints::register,
            AgreementEndpoints::register,
            PayEndpoints::register,
            SdkAccountEndpoints::register
    );

    /**
     * Starts the server once, with every area's endpoints, and points the SDK's hosts at it; later
     * calls give the same server.
     */
    public static synchronized BackEnd start() throws IOException {
        if (running == null) {
            running = new BackEnd();
            for (Consumer<BackEnd> area : AREAS) {
                area.accept(running);
            }
            Interceptor toHere = running.interceptor();
            HttpUtils.addInterceptor(toHere);
            OkhttpHelper.addInterceptor(toHere);
        }
        return running;
    }

    /** http://127.0.0.1:port/ */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Registers an endpoint for every path that ends with the given one. */
    public void on(String pathEnd, Endpoint endpoint) {
        endpoints.put(pathEnd, endpoint);
    }

    /** The requests whose path ends with the given one. */
    public List<Request> requests(String pathEnd) {
        List<Request> list = new ArrayList<>();
        synchronized (received) {
            for (Request request : received) {
                if (request.path.endsWith(pathEnd)) {
                    list.add(request);
                }
            }
        }
        return list;
    }

    /** The setting that points every host the SDK names at this server; the host goes in a header. */
    public Interceptor interceptor() {
        return chain -> {
            okhttp3.Request request = chain.request();
            HttpUrl url = request.url();
            HttpUrl here = url.newBuilder().scheme("http").host("127.0.0.1").port(server.getAddress().getPort()).build();
            return chain.proceed(request.newBuilder().url(here).header(ORIGINAL_HOST, url.host()).build());
        };
    }

    /** The JSON answer most endpoints give: {"retcode":code,"message":message,"data":data}. */
    public static String reply(int retcode, String message, Object data) throws Exception {
        return new JSONObject().put("retcode", retcode).put("message", message).put("data", data == null ? JSONObject.NULL : data).toString();
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            body = out.toByteArray();
        }
        Request request = new Request(exchange, body);
        received.add(request);
        Endpoint endpoint = null;
        int longest = -1;
        for (Map.Entry<String, Endpoint> entry : endpoints.entrySet()) {
            if (request.path.endsWith(entry.getKey()) && entry.getKey().length() > longest) {
                endpoint = entry.getValue();
                longest = entry.getKey().length();
            }
        }
        Answer answer;
        try {
            Object result = endpoint == null ? new Answer(404, "text/plain", ("no endpoint " + request.path).getBytes()) : endpoint.answer(request);
            if (result instanceof Answer) {
                answer = (Answer) result;
            } else if (result instanceof byte[]) {
                answer = new Answer(200, "application/octet-stream", (byte[]) result);
            } else {
                answer = new Answer(200, "application/json; charset=utf-8", String.valueOf(result).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            answer = new Answer(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }
}
