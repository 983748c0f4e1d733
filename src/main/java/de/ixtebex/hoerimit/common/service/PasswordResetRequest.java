package de.ixtebex.hoerimit.common.service;

public class PasswordResetRequest {

    public String email;

    public PasswordResetRequest() {
    }

    public PasswordResetRequest(String email) {
        this.email = email;
    }
}
