/*
 * Gson model for a reply with a success flag, status and message text, a transactionId, int
 * totalAmount and fee, and a link. Its JSON keys are camelCase, unlike snake_case keys such as
 * num_days or expiration_date in other models.
 */
package org.calritor.calritor.models;

import com.google.gson.annotations.SerializedName;

public class InitWaveResponse {
    @SerializedName("success") public final boolean success;
    @SerializedName("status") public final String status;
    @SerializedName("message") public final String message;
    @SerializedName("transactionId") public final String transactionId;
    @SerializedName("totalAmount") public final int totalAmount;
    @SerializedName("fee") public final int fee;
    @SerializedName("link") public final String link;

    public InitWaveResponse(boolean success, String status, String message, String transactionId, int totalAmount, int fee, String link) {
        this.success = success;
        this.status = status;
        this.message = message;
        this.transactionId = transactionId;
        this.totalAmount = totalAmount;
        this.fee = fee;
        this.link = link;
    }
}
