// Stand-in of the OpenSet ad/content SDK (com.kc.openset): one row of the news list, either an article of
// the content service or a view (a feed ad or the video content) placed among the articles.
package com.kc.openset.bean;

import android.view.View;

import org.json.JSONObject;

public class NewsItem {
    private String title;
    private String source;
    private String url;
    private String htmlData;
    private View view;

    public NewsItem(View view) {
        this.view = view;
    }

    /** An article as the content service sends it: title, source, url and, for some, html_data. */
    public NewsItem(JSONObject json) {
        title = json.optString("title");
        source = json.optString("source");
        url = json.isNull("url") ? null : json.optString("url");
        htmlData = json.isNull("html_data") ? null : json.optString("html_data");
    }

    public String getTitle() {
        return title;
    }

    public String getSource() {
        return source;
    }

    public String getUrl() {
        return url;
    }

    public String getHtmlData() {
        return htmlData;
    }

    public View getView() {
        return view;
    }
}
