package de.ixtebex.hoerimit.common.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.validation.constraints.NotNull;

/**
 * Fahrtangebot eines Fahrers
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TripOffer extends BaseEntity {

    /**
     * Der Fahrer, der die Fahrt anbietet
     */
    @NotNull
    public Person driver;

    /**
     * Zeitpunkt des Angebots
     */
    public Date creationDate;

    @NotNull
    public Stop departure;

    @NotNull
    public Stop destination;

    @NotNull
    public Date departureTime;

    /**
     * Optionale Nachricht des Fahrers
     */
    public String message;

    public boolean deleted;

    /**
     * Request, zu dem dieses Angebot gemacht wurde (null bei einem offenen Angebot)
     */
    public TripRequest relatedRequest;

    /**
     * Bestätigte Mitfahrer; leer, solange das Angebot offen ist
     */
    public List<Person> passengers = new ArrayList<>();

    /**
     * Antwort bei der Annahme
     */
    public String reply;

    public void addPassenger(Person passenger) {
        if (passengers == null) {
            passengers = new ArrayList<>();
        }
        passengers.add(passenger);
    }

    public boolean isPassenger(Person person) {
        if (person == null || person.id == null || passengers == null) {
            return false;
        }
        for (Person passenger : passengers) {
            if (passenger != null && person.id.equals(passenger.id)) {
                return true;
            }
        }
        return false;
    }

    @JsonIgnore
    public boolean isValid() {
        return departure != null && destination != null && departureTime != null && driver != null;
    }
}
