/*
 * Gson model holding an id, a date and a day, all kept as strings exactly as they appear in the
 * JSON.
 */
package org.calritor.calritor.models;

import com.google.gson.annotations.SerializedName;

public class Date {
    @SerializedName("id") public final String id;
    @SerializedName("date") public final String date;
    @SerializedName("day") public final String day;

    public Date(String id, String date, String day) {
        this.id = id;
        this.date = date;
        this.day = day;
    }
}
