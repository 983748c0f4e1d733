package de.ixtebex.hoerimit.common.service;

public class PasswordResetResponse extends ServiceResponse {
}
