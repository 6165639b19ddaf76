// Stand-in for the ElteNix server: the balancer (/web) and one worker (/core) on 127.0.0.1, ephemeral port.
package com.eltenix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Knows one app (id and secret). Every request must carry that id and "s", the MD5 of its other
 * query parameters as sorted key=value pairs, its body and the secret: else 404 (unknown id) or
 * 403 (bad signature). The balancer answers f=get_worker_server_url_v3 with this server as the
 * worker and the settings below; the worker takes POST /core with uid and prev, keeps the body in
 * batches and answers 200, or 500 while failNext is above 0.
 */
public class ElteNixServer {
    private final String appId;
    private final String secret;
    private final HttpServer http;
    public final List<Map<String, String>> balancerRequests = Collections.synchronizedList(new ArrayList<>());
    public final List<String> batches = Collections.synchronizedList(new ArrayList<>());
    public volatile int timeForRequest = 120, countForRequest = 10, eventParamsCount = 10, failNext, failed;
    /** JSON of the balancer's "exclude" field, or null for none. */
    public volatile String exclude;

    public ElteNixServer(String appId, String secret) throws IOException {
        this.appId = appId;
        this.secret = secret;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/web", this::balancer);
        http.createContext("/core", this::worker);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("balancer: " + new ElteNixServer(args[0], args[1]).url() + "/web");
    }

    private void balancer(HttpExchange x) throws IOException {
        Map<String, String> q = accepted(x);
        if (q == null) return;
        if (!"get_worker_server_url_v3".equals(q.get("f"))) {
            answer(x, 400, "{}");
            return;
        }
        balancerRequests.add(q);
        answer(x, 200, "{\"result\":1,\"worker\":\"" + url() + "\",\"timeForRequest\":" + timeForRequest
                + ",\"countForRequest\":" + countForRequest + ",\"eventParamsCount\":" + eventParamsCount
                + ",\"useCustomUDID\":false,\"configVersion\":\"1\"" + (exclude == null ? "" : ",\"exclude\":" + exclude) + "}");
    }

    private void worker(HttpExchange x) throws IOException {
        Map<String, String> q = accepted(x);
        if (q == null) return;
        if (!"POST".equals(x.getRequestMethod()) || !q.containsKey("uid") || !q.containsKey("prev")) {
            answer(x, 400, "{}");
        } else if (failNext > 0) {
            failNext--;
            failed++;
            answer(x, 500, "{}");
        } else {
            batches.add(q.get(""));
            answer(x, 200, "{}");
        }
    }

    /** The query parameters with the body under "", or null after answering an unknown id or bad signature. */
    private Map<String, String> accepted(HttpExchange x) throws IOException {
        Map<String, String> q = new TreeMap<>();
        String query = x.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int i = pair.indexOf('=');
            q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String s = q.remove("s");
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> p : q.entrySet()) signed.append(p.getKey()).append('=').append(p.getValue());
        if (!appId.equals(q.get("id"))) {
            answer(x, 404, "{\"error\":\"unknown id\"}");
            return null;
        }
        if (!md5(signed + body + secret).equals(s)) {
            answer(x, 403, "{\"error\":\"bad signature\"}");
            return null;
        }
        q.put("", body);
        return q;
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(HttpExchange x, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        x.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(bytes);
        }
    }
}
