/*
 * Gson model for one region. DownloadRegionWorker copies id, name, president, contacts and email
 * into the same-named columns of the region table, and church rows point back to a region through
 * region_id.
 */
package org.calritor.calritor.models;

import com.google.gson.annotations.SerializedName;

public class Region {
    @SerializedName("id") public final String id;
    @SerializedName("name") public final String name;
    @SerializedName("president") public final String president;
    @SerializedName("contacts") public final String contacts;
    @SerializedName("email") public final String email;
    public Region(String id, String name, String president, String contacts, String email) {
        this.id = id;
        this.name = name;
        this.president = president;
        this.contacts = contacts;
        this.email = email;
    }
}
