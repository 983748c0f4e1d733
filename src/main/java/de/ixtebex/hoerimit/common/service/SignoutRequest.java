package de.ixtebex.hoerimit.common.service;

public class SignoutRequest {

    public String sessionId;
    public String userId;
}
