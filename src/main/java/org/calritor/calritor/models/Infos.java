/*
 * Gson model for one published item with id, published_date, title, intro, content, url and image,
 * all held as strings. published_date is kept as raw text, so any code that compares or sorts by
 * date has to parse it first.
 */
package org.calritor.calritor.models;

import com.google.gson.annotations.SerializedName;

public class Infos {
    @SerializedName("id") public final String id;
    @SerializedName("published_date") public final String published_date;
    @SerializedName("title") public final String title;
    @SerializedName("intro") public final String intro;
    @SerializedName("content") public final String content;
    @SerializedName("url") public final String url;
    @SerializedName("image") public final String image;

    public Infos(String id, String published_date, String title, String intro, String content, String url, String image) {
        this.id = id;
        this.published_date = published_date;
        this.title = title;
        this.intro = intro;
        this.content = content;
        this.url = url;
        this.image = image;
    }
}
