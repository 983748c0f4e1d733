package de.ixtebex.hoerimit.common.service;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.ixtebex.hoerimit.common.model.Person;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateProfileResult {

    public boolean ok;
    public Person user;
    public String message;

    public UpdateProfileResult() {
    }

    public UpdateProfileResult(boolean ok, Person user, String message) {
        this.ok = ok;
        this.user = user;
        this.message = message;
    }
}
