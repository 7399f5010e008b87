// Stand-in of the OpenSet content service (the news lists behind the SDK's news screens), which cannot be
// had. A small HTTP server on 127.0.0.1 that keeps news items by category and serves them page by page in
// the JSON shape com.kc.openset.bean.NewsResponse reads; it also takes the news page's open reports. The
// tests start it; the setting openset.content.base / OPENSET_CONTENT_BASE (see TrackReporter) points the
// app at it.
//   POST /content/toutiao      form category, batch (page asked for), appKey, ModuleId
//     -> {"code":0,"message":"ok","batch":next page,"items":[{"title","source","url","html_data"}...]}
//        pages wrap around, as a feed always has a next batch; a category without items
//     -> 404 {"code":404,"message":"..."}
//   POST /track/content/tt/open form adSpotId, deviceId -> {"code":0,"message":"ok"}, kept in reports()
package com.kc.openset.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContentServer {
    private final int pageSize;
    private final Map<String, List<JSONObject>> items = new LinkedHashMap<>();
    private final List<Map<String, String>> reports = new ArrayList<>();
    private HttpServer server;

    public ContentServer(int pageSize) {
        this.pageSize = pageSize;
    }

    /** Keeps an article under its category; url or html may be null. */
    public synchronized void addItem(String category, String title, String source, String url, String html) {
        JSONObject item = new JSONObject();
        try {
            item.put("title", title).put("source", source).put("url", url).put("html_data", html);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        items.computeIfAbsent(category, k -> new ArrayList<>()).add(item);
    }

    public synchronized List<Map<String, String>> reports() {
        return new ArrayList<>(reports);
    }

    /** Starts on 127.0.0.1 (port 0: any free port) and returns the base URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/content/toutiao", exchange -> answer(exchange, news(form(exchange))));
        server.createContext("/track/content/tt/open", exchange -> answer(exchange, report(form(exchange))));
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized Reply news(Map<String, String> form) {
        String category = form.get("category");
        List<JSONObject> kept = items.get(category);
        if (kept == null || kept.isEmpty()) {
            return new Reply(404, "no news in category " + category);
        }
        int pages = (kept.size() + pageSize - 1) / pageSize;
        int batch = form.containsKey("batch") ? Integer.parseInt(form.get("batch")) : 0;
        int page = batch % pages;
        JSONArray list = new JSONArray();
        for (int i = page * pageSize; i < Math.min(kept.size(), (page + 1) * pageSize); i++) {
            list.put(kept.get(i));
        }
        return new Reply(200, "ok").put("batch", batch + 1).put("items", list);
    }

    private synchronized Reply report(Map<String, String> form) {
        reports.add(form);
        return new Reply(200, "ok");
    }

    /** An HTTP status and the JSON body {"code", "message", ...}. */
    private static class Reply {
        final int status;
        final JSONObject body = new JSONObject();

        Reply(int status, String message) {
            this.status = status;
            put("code", status == 200 ? 0 : status).put("message", message);
        }

        Reply put(String key, Object value) {
            try {
                body.put(key, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return this;
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, Reply reply) throws IOException {
        byte[] bytes = reply.body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
