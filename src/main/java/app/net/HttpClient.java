package app.net;

import android.os.Handler;
import android.os.Looper;

import app.net.callback.TextResponseCallback;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's HTTP client on OkHttp:
 * {@code post(url).addHeader(name, value).params(map).build().enqueue(callback)} sends the params as
 * a form and calls the callback on the main thread.
 */
public class HttpClient {

    public static HttpClient instance;

    public final OkHttpClient client = new OkHttpClient();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public PostBuilder post(String url) {
        return new PostBuilder(url);
    }

    public class PostBuilder {
        public final String url;
        public final Headers.Builder headers = new Headers.Builder();
        public Map<String, String> params;

        public PostBuilder(String url) {
            this.url = url;
        }

        public PostBuilder addHeader(String name, String value) {
            headers.add(name, value);
            return this;
        }

        public PostBuilder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public RequestCall build() {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    form.add(param.getKey(), param.getValue());
                }
            }
            Request request = new Request.Builder().url(url).headers(headers.build()).post(form.build()).build();
            return new RequestCall(client.newCall(request));
        }
    }

    public class RequestCall {
        public final Call call;

        public RequestCall(Call call) {
            this.call = call;
        }

        public void enqueue(final TextResponseCallback callback) {
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mainHandler.post(() -> callback.onError(call, e, 0));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        String text = response.body().string();
                        if (response.isSuccessful()) {
                            mainHandler.post(() -> callback.onResponse(text, 0));
                        } else {
                            onFailure(call, new IOException("HTTP " + response.code()));
                        }
                    } catch (IOException e) {
                        onFailure(call, e);
                    } finally {
                        response.close();
                    }
                }
            });
        }
    }
}
