/*
 * Gson model for one church. DownloadRegionWorker copies each field into the same-named column of
 * the church table. Coordinates arrive as strings, and region_id points to a region's id.
 */
package org.calritor.calritor.models;

import com.google.gson.annotations.SerializedName;

public class Church {
    @SerializedName("id") public final String id;
    @SerializedName("name") public final String name;
    @SerializedName("schedule") public final String schedule;
    @SerializedName("lat") public final String lat;
    @SerializedName("lng") public final String lng;
    @SerializedName("region_id") public final String region_id;

    public Church(String id, String name, String schedule, String lat, String lng, String region_id) {
        this.id = id;
        this.name = name;
        this.schedule = schedule;
        this.lat = lat;
        this.lng = lng;
        this.region_id = region_id;
    }
}
