// Stand-in of the OpenSet ad/content SDK (com.kc.openset): a reply of the content service,
// {"code":0,"message":"...","batch":N,"items":[{"title","source","url","html_data"}...]}; a reply
// without "items" is an error, told by its message.
package com.kc.openset.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class NewsResponse {
    private List<NewsItem> items;
    private int batch;
    private String message;

    public static NewsResponse parse(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        NewsResponse response = new NewsResponse();
        response.message = json.optString("message");
        response.batch = json.optInt("batch");
        JSONArray array = json.optJSONArray("items");
        if (array != null) {
            response.items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                response.items.add(new NewsItem(array.getJSONObject(i)));
            }
        }
        return response;
    }

    public List<NewsItem> getItems() {
        return items;
    }

    public int getBatch() {
        return batch;
    }

    public String getMessage() {
        return message;
    }
}
