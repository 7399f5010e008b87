// Stand-in of the OpenSet ad/content SDK (com.kc.openset): sends the news screens' requests with okhttp.
// The hosts in the callers' URLs are placeholders of the content service; the setting openset.content.base
// (system property) or OPENSET_CONTENT_BASE (environment) points them at a server, by default one on this
// machine (stubs/com/kc/openset/server/ContentServer.java is the stand-in of that service).
package com.kc.openset;

import android.content.Context;

import com.kc.openset.util.Logger;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TrackReporter {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** Reports an event (a form of the given values); the answer is only logged. */
    public static void report(Context context, String url, Map<String, String> params) {
        send(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.error("TrackReporter", "report failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Logger.debug("TrackReporter", "report " + response.code());
                response.close();
            }
        });
    }

    /** Sends a request (a form of the given values); the callback gets the answer off the main thread. */
    public static void request(Context context, String url, Map<String, Object> params, Callback callback) {
        send(url, params, callback);
    }

    private static void send(String url, Map<String, ?> params, Callback callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                form.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        Request request = new Request.Builder().url(resolve(url)).post(form.build()).build();
        CLIENT.newCall(request).enqueue(callback);
    }

    /** The URL's path and query on the configured server. */
    static String resolve(String url) {
        String base = System.getProperty("openset.content.base");
        if (base == null || base.isEmpty()) {
            base = System.getenv("OPENSET_CONTENT_BASE");
        }
        if (base == null || base.isEmpty()) {
            base = "http://127.0.0.1:8089";
        }
        HttpUrl target = HttpUrl.get(url);
        String query = target.encodedQuery();
        return base.replaceAll("/+$", "") + target.encodedPath() + (query == null ? "" : "?" + query);
    }
}
