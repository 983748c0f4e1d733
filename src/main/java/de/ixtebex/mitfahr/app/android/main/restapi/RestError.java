/*
 * Holds the status, error and message fields of an error JSON body. The annotation makes keys it
 * lacks be skipped. status stays 0 and the strings stay null when the body omits them, and
 * toString joins all three for logs.
 */
package de.ixtebex.mitfahr.app.android.main.restapi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The error body of a failed REST call.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RestError {

    private int status;
    private String error;
    private String message;

    /**
     * The JSON mapper uses this constructor to create the instance before filling its fields.
     */
    public RestError() {
    }

    public RestError(int status, String error, String message) {
        this.status = status;
        this.error = error;
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public String getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "RestError status:" + status + " error:" + error + " message:" + message;
    }
}
