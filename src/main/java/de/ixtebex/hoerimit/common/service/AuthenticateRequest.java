package de.ixtebex.hoerimit.common.service;

public class AuthenticateRequest {

    public String email;
    public String password;
}
