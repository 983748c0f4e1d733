package de.ixtebex.hoerimit.common.service;

public class UpdateSettingsRequest {
}
