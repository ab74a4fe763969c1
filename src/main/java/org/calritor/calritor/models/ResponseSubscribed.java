/*
 * Gson model for a subscription status reply: code, message, a subscribed flag and
 * expiration_date. The date stays a raw string, and a missing subscribed key reads as false.
 */
package org.calritor.calritor.models;

import com.google.gson.annotations.SerializedName;

public class ResponseSubscribed {
    @SerializedName("code") public final int code;
    @SerializedName("message") public final String message;
    @SerializedName("subscribed") public final boolean subscribed;
    @SerializedName("expiration_date") public final String expiration_date;

    public ResponseSubscribed(int code, String message, boolean subscribed, String expiration_date) {
        this.code = code;
        this.message = message;
        this.subscribed = subscribed;
        this.expiration_date = expiration_date;
    }
}
