package de.ixtebex.hoerimit.common.service;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of a service call; errors are listed by key.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServiceResponse {

    public List<ServiceError> errors = new ArrayList<>();

    public boolean hasError() {
        return errors != null && !errors.isEmpty();
    }

    @JsonIgnore
    public ServiceError getFirstError() {
        return hasError() ? errors.get(0) : null;
    }
}
