/*
 * Declares what a regular trip offer activity exposes to its collaborators: departure and
 * destination stops, a validity check, button state and the conversation object.
 */
package de.ixtebex.mitfahr.app.android.main.activity;

import de.ixtebex.hoerimit.common.model.Stop;
import de.ixtebex.mitfahr.app.android.main.conversation.NewRegularTripOfferConversation;

public interface RegularTripOfferActivityInterface {
    void setDeparture(Stop stop);
    void setDestination(Stop stop);
    void isConversationValid();
    void setButtonEnabled(boolean buttonActive);
    NewRegularTripOfferConversation getNewRegularTripOfferConversation();
}
