package de.ixtebex.hoerimit.common.service;

public class GCMRegistrationRequest {

    public String registrationId;
    public String sessionId;

    public GCMRegistrationRequest() {
    }

    public GCMRegistrationRequest(String registrationId, String sessionId) {
        this.registrationId = registrationId;
        this.sessionId = sessionId;
    }
}
