/*
 * Provides one lazily created shared holder for a trip request, the offer accepted for it and a
 * message. It is reached only through getInstance.
 */
package de.ixtebex.mitfahr.app.android.main.conversation;

import de.ixtebex.hoerimit.common.model.TripOffer;
import de.ixtebex.hoerimit.common.model.TripRequest;

public class TripRequestConversation {

    private static TripRequestConversation instance;

    private TripRequest tripRequest;
    private TripOffer acceptedOffer;

    private String message ;

    private TripRequestConversation() {
    }

    public static TripRequestConversation getInstance() {
        if (instance == null) {
            instance = new TripRequestConversation();
        }
        return instance;
    }

    public TripRequest getTripRequest() {
        return tripRequest;
    }

    public void setTripRequest(TripRequest tripRequest) {
        this.tripRequest = tripRequest;
    }

    /**
     * This clears the request and the accepted offer and sets the message to an empty string, so
     * after a reset getMessage returns an empty string, not null.
     */
    public void reset(){
        tripRequest = null;
        acceptedOffer = null;
        message = "";
    }

    public TripOffer getAcceptedOffer() {
        return acceptedOffer;
    }

    public void setAcceptedOffer(TripOffer acceptedOffer) {
        this.acceptedOffer = acceptedOffer;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
