/*
 * Provides one lazily created shared holder for a departure stop and a destination stop, reached
 * only through getInstance.
 */
package de.ixtebex.mitfahr.app.android.main.conversation;

import de.ixtebex.hoerimit.common.model.Stop;

public class ShowTripConversation {

    private static ShowTripConversation instance;

    private ShowTripConversation() {
    }

    public static ShowTripConversation getInstance() {
        if (instance == null) {
            instance = new ShowTripConversation();
        }
        return instance;
    }

    private Stop destination;

    private Stop departure;

    public Stop getDestination() {
        return destination;
    }

    public void setDestination(Stop destination) {
        this.destination = destination;
    }

    public Stop getDeparture() {
        return departure;
    }

    public void setDeparture(Stop departure) {
        this.departure = departure;
    }


    /**
     * Only the departure is cleared, so the destination is kept across a reset.
     */
    public void reset() {
        departure = null;
    }
}
