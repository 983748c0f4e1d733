package de.ixtebex.hoerimit.common.service;

public class GCMDeregistrationRequest {

    public String registrationId;
    public String sessionId;

    public GCMDeregistrationRequest() {
    }

    public GCMDeregistrationRequest(String registrationId, String sessionId) {
        this.registrationId = registrationId;
        this.sessionId = sessionId;
    }
}
