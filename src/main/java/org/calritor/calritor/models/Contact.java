/*
 * Gson model that pairs an id string with a contact string, each read from the JSON key of the
 * same name.
 */
package org.calritor.calritor.models;

import com.google.gson.annotations.SerializedName;

public class Contact {
    @SerializedName("id") public final String id;
    @SerializedName("contact") public final String contact;

    public Contact(String id, String contact) {
        this.id = id;
        this.contact = contact;
    }
}
