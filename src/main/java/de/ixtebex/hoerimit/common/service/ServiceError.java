package de.ixtebex.hoerimit.common.service;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One error of a ServiceResponse: a key such as EMAIL_VERIFICATION_REQUIRED and a text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServiceError {

    public String key;
    public String message;

    public ServiceError() {
    }

    public ServiceError(String key, String message) {
        this.key = key;
        this.message = message;
    }

    @Override
    public String toString() {
        return key + ": " + message;
    }
}
