package de.ixtebex.hoerimit.common.service;

import java.util.Date;
import java.util.UUID;

public class UpdateProfileRequest {

    public UUID userId;
    public String city;
    public Date birthday;
    public boolean passenger;
    public boolean driver;
    public String mobilNumber;
    public String carRegistrationNumber;
    public String securityCode;

    public UpdateProfileRequest() {
    }

    public UpdateProfileRequest(UUID userId) {
        this.userId = userId;
    }
}
