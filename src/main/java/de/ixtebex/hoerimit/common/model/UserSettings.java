package de.ixtebex.hoerimit.common.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Einstellungen eines Users; die App liest noch keine davon.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserSettings {
}
