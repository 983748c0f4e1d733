/*
 * Provides one lazily created shared holder for a trip request, an accepted regular trip offer
 * template and a message. The private constructor means all callers share the same state through
 * getInstance.
 */
package de.ixtebex.mitfahr.app.android.main.conversation;

import de.ixtebex.hoerimit.common.model.RegularTripOfferTemplate;
import de.ixtebex.hoerimit.common.model.TripRequest;

public class RegularTripRequestConversation {

    private static RegularTripRequestConversation instance;

    private TripRequest tripRequest;
    private RegularTripOfferTemplate acceptedRegularTripOffer;

    private String message ;

    private RegularTripRequestConversation() {
    }

    public static RegularTripRequestConversation getInstance() {
        if (instance == null) {
            instance = new RegularTripRequestConversation();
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
     * This sets the message to an empty string rather than null, so getMessage returns null before
     * the first reset or set and returns an empty string after a reset.
     */
    public void reset(){
        tripRequest = null;
        acceptedRegularTripOffer = null;
        message = "";
    }

    public RegularTripOfferTemplate getAcceptedRegularTripOffer() {
        return acceptedRegularTripOffer;
    }

    public void setAcceptedRegularTripOffer(RegularTripOfferTemplate acceptedRegularTripOffer) {
        this.acceptedRegularTripOffer = acceptedRegularTripOffer;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
