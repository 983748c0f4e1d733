package de.ixtebex.hoerimit.common.service;

import java.util.UUID;

public class PasswordChangeRequest {

    public String newPassword;
    public UUID userId;
    public String resetCode;
}
