package de.ixtebex.hoerimit.common.service;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.UUID;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RegistrationResult {

    public boolean ok;
    public String message;
    public UUID userId;
}
