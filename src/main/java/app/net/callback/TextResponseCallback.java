package app.net.callback;

import okhttp3.Call;

/**
 * Answer of an HttpClient request, delivered on the main thread: the response body as text, or the
 * failure (no connection, or an HTTP status other than 2xx). id is the request's id, 0 here.
 */
public abstract class TextResponseCallback {

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
