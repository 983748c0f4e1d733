package de.ixtebex.hoerimit.common.service;

public class EmailVerificationRequest {

    public String email;
    public String verificationCode;
    public String passwordCheckSum;
}
