/*
 * Gson model whose id, tariff and num_days are ints, so JSON numbers map onto them directly, while
 * name and period_name stay strings. A key missing from the JSON leaves an int at 0 and a string
 * at null.
 */
package org.calritor.calritor.models;

import com.google.gson.annotations.SerializedName;

public class Form {
    @SerializedName("id") public final int id;
    @SerializedName("name") public final String name;
    @SerializedName("tariff") public final int tariff;
    @SerializedName("num_days") public final int num_days;
    @SerializedName("period_name") public final String period_name;

    public Form(int id, String name, int tariff, int num_days, String period_name) {
        this.id = id;
        this.name = name;
        this.tariff = tariff;
        this.num_days = num_days;
        this.period_name = period_name;
    }
}
