/*
 * Gson model for one mission entry with eight string fields: id, country, city, name, address,
 * phone, email and type. type is kept as free text exactly as received, and nothing in this class
 * limits which values it may hold.
 */
package org.calritor.calritor.models;

import com.google.gson.annotations.SerializedName;

public class Mission {
    @SerializedName("id") public final String id;
    @SerializedName("country") public final String country;
    @SerializedName("city") public final String city;
    @SerializedName("name") public final String name;
    @SerializedName("address") public final String address;
    @SerializedName("phone") public final String phone;
    @SerializedName("email") public final String email;
    @SerializedName("type") public final String type;

    public Mission(String id, String country, String city, String name, String address, String phone, String email, String type) {
        this.id = id;
        this.country = country;
        this.city = city;
        this.name = name;
        this.address = address;
        this.phone = phone;
        this.email = email;
        this.type = type;
    }
}
