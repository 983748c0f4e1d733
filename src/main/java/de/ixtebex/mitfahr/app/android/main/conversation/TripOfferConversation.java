/*
 * Provides one lazily created shared holder for an offer flow. It holds the trip offer, a trip
 * request, the accepted request, a message and an accepted flag. The private constructor means
 * every caller shares this state through getInstance.
 */
package de.ixtebex.mitfahr.app.android.main.conversation;

import de.ixtebex.hoerimit.common.model.TripOffer;
import de.ixtebex.hoerimit.common.model.TripRequest;

public class TripOfferConversation {

    /**
     * This starts as false and goes back to false on each reset.
     */
    private boolean accepted = false;

    private static TripOfferConversation instance;

    private TripRequest tripRequest;
    private String message;
    private TripOffer tripOffer;
    private TripRequest acceptedRequest;

    private TripOfferConversation() {
    }

    public static TripOfferConversation getInstance() {
        if (instance == null) {
            instance = new TripOfferConversation();
        }
        return instance;
    }

    public TripRequest getAcceptedRequest() {
        return acceptedRequest;
    }

    public void setAcceptedRequest(TripRequest acceptedRequest) {
        this.acceptedRequest = acceptedRequest;
    }

    public TripRequest getTripRequest() {
        return tripRequest;
    }

    public void setTripRequest(TripRequest tripRequest) {
        this.tripRequest = tripRequest;
    }

    public TripOffer getTripOffer() {
        return tripOffer;
    }

    public void setTripOffer(TripOffer tripOffer) {
        this.tripOffer = tripOffer;
    }

    /**
     * This clears the flag, the trip request and the message, with the message set to an empty
     * string. The tripOffer and acceptedRequest keep their values across a reset.
     */
    public void reset() {
        accepted = false;
        tripRequest = null;
        message = "";
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }
}
