package de.ixtebex.hoerimit.common.service;

public class GCMRegistrationResponse extends ServiceResponse {
}
