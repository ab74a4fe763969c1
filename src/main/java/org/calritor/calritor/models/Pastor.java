package org.calritor.calritor.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model; every field, including church_id, is a string. The keys match the columns
 * SplashActivity and DownloadRegionWorker write.
 */
public class Pastor {
    @SerializedName("id") public final String id;
    @SerializedName("name") public final String name;
    @SerializedName("email") public final String email;
    @SerializedName("phone") public final String phone;
    @SerializedName("church_id") public final String church_id;

    public Pastor(String id, String name, String email, String phone, String church_id) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.church_id = church_id;
    }
}
