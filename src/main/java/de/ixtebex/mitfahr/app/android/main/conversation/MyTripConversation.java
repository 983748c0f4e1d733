/*
 * Keeps one lazily created shared holder for a single TripOffer that screens can set, read and
 * reset; the trip is null until it is set and again after reset.
 */
package de.ixtebex.mitfahr.app.android.main.conversation;

import de.ixtebex.hoerimit.common.model.TripOffer;

/**
 * Shared state for showing the passenger's booked trip.
 */
public class MyTripConversation {

    private static MyTripConversation instance;

    private TripOffer trip;

    private MyTripConversation() {
    }

    public static MyTripConversation getInstance() {
        if (instance == null) {
            instance = new MyTripConversation();
        }
        return instance;
    }

    public void reset() {
        trip = null;
    }

    public TripOffer getTrip() {
        return trip;
    }

    public void setTrip(TripOffer trip) {
        this.trip = trip;
    }
}
