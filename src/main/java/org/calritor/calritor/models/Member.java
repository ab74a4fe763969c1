/*
 * Gson model for one member with seven string fields. DownloadOfficeWorker copies each field into
 * the same-named column of the office table. The worker puts them in a different order from the
 * one declared here, which does not matter for ContentValues.
 */
package org.calritor.calritor.models;

import com.google.gson.annotations.SerializedName;

public class Member {
    @SerializedName("id") public final String id;
    @SerializedName("name") public final String name;
    @SerializedName("contacts") public final String contacts;
    @SerializedName("email") public final String email;
    @SerializedName("function") public final String function;
    @SerializedName("photo") public final String photo;
    @SerializedName("description") public final String description;

    public Member(String id, String name, String contacts, String email, String function, String photo, String description) {
        this.id = id;
        this.name = name;
        this.contacts = contacts;
        this.email = email;
        this.function = function;
        this.photo = photo;
        this.description = description;
    }
}
