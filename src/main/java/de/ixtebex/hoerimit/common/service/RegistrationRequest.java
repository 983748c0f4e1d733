package de.ixtebex.hoerimit.common.service;

import de.ixtebex.hoerimit.common.model.RegisteredUser;

public class RegistrationRequest {

    public RegisteredUser user;
    public String password;
    public String passwordRepeat;
}
