package de.ixtebex.hoerimit.common.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

import javax.validation.constraints.NotNull;

/**
 * Fahrtanfrage eines Mitfahrers
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TripRequest extends BaseEntity {

    /**
     * Der Mitfahrer, der die Fahrt anfragt
     */
    @NotNull
    public Person passenger;

    /**
     * Zeitpunkt der Anfrage
     */
    public Date creationDate;

    @NotNull
    public Stop departure;

    @NotNull
    public Stop destination;

    @NotNull
    public Date departureTime;

    /**
     * Optionale Nachricht des Mitfahrers
     */
    public String message;

    public boolean deleted;

    /**
     * true, sobald die Anfrage angenommen wurde
     */
    public boolean realised;

    /**
     * Angebot, für das diese Anfrage gestellt wurde (null bei einer offenen Anfrage)
     */
    public TripOffer relatedOffer;

    @JsonIgnore
    public boolean isValid() {
        return departure != null && destination != null && departureTime != null && passenger != null;
    }
}
