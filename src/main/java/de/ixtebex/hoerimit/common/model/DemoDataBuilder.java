/*
 * Builds fixed demo data: a static list of stops filled once when the class loads, plus factories
 * for stops, trip requests and trip offers. A trip offer copies its departure time and both stops
 * from a given request, so the request is created first. The static block gives each listed stop a
 * random UUID and a server version taken from the current clock.
 */
package de.ixtebex.hoerimit.common.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class DemoDataBuilder {

    public interface Stops {
        Stop GAIENHOFEN = new Stop("Gaienhofen", "Gaienhofen", "Hauptsraße", 8.97475, 47.6787);
        Stop HORN = new Stop("Horn, Hauptstraße, Ortsausgang -> Radolfzell", "Horn", "Haupstraße", 8.9940005, 47.6966236);
        Stop GUNDHOLZEN = createStop(8.9902987, 47.7018577, "Gundholzen, Hauptstraße -> Gaienhofen", "Gundholzen", "Hauptsraße");
        Stop RADOLFZELL = new Stop("Radolfzell, Friedrich-Werber-Straße", "Radolfzell", "Friedrich-Werber-Straße", 8.96588, 47.73734);
    }

    /**
     * The same mutable list instance is returned by getStops, so changes made by a caller are seen
     * by every other caller.
     */
    static List<Stop> stops = new ArrayList<>();

    private static long nextId;

    /**
     * Coordinates go into the array longitude first, then latitude, giving the two elements that
     * Stop.setLonLatLocation requires.
     */
    public static Stop createStop(double lon, double lat, String name, String city, String street) {
        Stop stop = new Stop();
        stop.setLonLatLocation(new double[]{lon, lat});
        stop.setName(name);
        stop.setCity(city);
        stop.setStreet(street);
        return stop;
    }

    /**
     * The offer points at the same Stop objects as the request, and it gets a fresh random id and
     * the current time as its creation date.
     */
    public static TripOffer createTripOffer(TripRequest tripRequest, Person driver, String msg) {
        TripOffer tripOffer = new TripOffer();
        tripOffer.id = UUID.randomUUID();
        tripOffer.creationDate = new Date();
        tripOffer.departureTime = tripRequest.departureTime;
        tripOffer.departure = tripRequest.departure;
        tripOffer.destination = tripRequest.destination;
        tripOffer.message = msg;
        tripOffer.driver = driver;
        return tripOffer;
    }

    public static TripRequest createTripRequest(Stop departure, Stop destination, Person passenger, String msg) {
        TripRequest tripreq = new TripRequest();
        tripreq.id = UUID.randomUUID();
        tripreq.departureTime = new Date();
        tripreq.creationDate = new Date();
        tripreq.departure = departure;
        tripreq.destination = destination;
        tripreq.message = msg;
        tripreq.passenger = passenger;
        return tripreq;
    }

    static {
        stops.add(createStop(8.9296639, 47.7079675, "Bankholzen, Im Winkel", "Bankholzen", "Im Winkel"));
        stops.add(createStop(8.9297088000001, 47.7107006, "Bankholzen, Vordere Höristraße", "Bankholzen", "Vordere Höristraße"));
        stops.add(createStop(8.96041274, 47.7145621, "Iznang, Höristraße -> Gundholzen", "Iznang", "Höristraße"));
        stops.add(createStop(8.93428802, 47.7228412, "Moos, Mooswaldstraße", "Moos", "Mooswaldstraße"));
        stops.add(createStop(8.9523983, 47.7100467, "Weiler, Bankholzer Straße", "Weiler", "Bankholzer Straße"));
        stops.add(Stops.GUNDHOLZEN);
        stops.add(Stops.GAIENHOFEN);
        stops.add(Stops.HORN);
        stops.add(Stops.RADOLFZELL);

        // Runs after all nine stops are in the list, including the four Stops constants, so those
        // constants get ids and versions too.
        for (Stop s : stops) {
            s.setServerversion(System.currentTimeMillis());
            s.id = UUID.randomUUID();
        }
        nextId = 100000;
    }

    /**
     * Returns the counter as a decimal string, then increments it: the first call gives "100000"
     * and the next "100001". This is an instance method, but the counter is static, so all
     * instances share one sequence.
     */
    public String uid() {
        return "" + nextId++;
    }

    public static List<Stop> getStops() {
        return stops;
    }
}
