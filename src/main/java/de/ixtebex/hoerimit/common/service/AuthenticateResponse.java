package de.ixtebex.hoerimit.common.service;

import de.ixtebex.hoerimit.common.model.Person;

public class AuthenticateResponse extends ServiceResponse {

    public Person user;
    public String sessionId;
}
