/*
 * Gson model with the same five string fields as Region: id, name, president, contacts and email.
 * Each field is filled from the JSON key of the same name, and the values, ids included, stay
 * strings.
 */
package org.calritor.calritor.models;

import com.google.gson.annotations.SerializedName;

public class Department {
    @SerializedName("id") public final String id;
    @SerializedName("name") public final String name;
    @SerializedName("president") public final String president;
    @SerializedName("contacts") public final String contacts;
    @SerializedName("email") public final String email;

    public Department(String id, String name, String president, String contacts, String email) {
        this.id = id;
        this.name = name;
        this.president = president;
        this.contacts = contacts;
        this.email = email;
    }
}
