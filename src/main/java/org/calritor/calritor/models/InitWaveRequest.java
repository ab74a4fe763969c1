/*
 * Gson model whose fields serialize under the keys phone, amount, callback and metadata. amount is
 * an int, so it is written as a JSON number, and metadata is a single string.
 */
package org.calritor.calritor.models;

import com.google.gson.annotations.SerializedName;

public class InitWaveRequest {
    @SerializedName("phone") public final String phone;
    @SerializedName("amount") public final int amount;
    @SerializedName("callback") public final String callback;
    @SerializedName("metadata") public final String metadata;

    public InitWaveRequest(String phone, int amount, String callback, String metadata) {
        this.phone = phone;
        this.amount = amount;
        this.callback = callback;
        this.metadata = metadata;
    }
}
