/*
 * Gson model for a reply holding an int code and a message string, read from keys of the same
 * names.
 */
package org.calritor.calritor.models;

import com.google.gson.annotations.SerializedName;

public class ResponseAddDevice {
    @SerializedName("code") public final int code;
    @SerializedName("message") public final String message;

    public ResponseAddDevice(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
