/*
 * Wraps one trip offer as a list row for the offer adapter. It carries the row type, a checked
 * flag the adapter reads to pick an expanded layout, the optional requests attached to the offer,
 * and a conversation that is set after construction.
 */
package de.ixtebex.mitfahr.app.android.main.activity.list;

import de.ixtebex.hoerimit.common.model.Conversation;
import de.ixtebex.hoerimit.common.model.TripOffer;
import de.ixtebex.hoerimit.common.model.TripRequest;

import java.util.List;

public class TripOfferItem implements ListItem {
    TripOffer offer;
    private boolean checked;
    ItemType type;

    List<TripRequest> tripRequests;

    private Conversation conversation;

    /**
     * Defaults the row type to tripOffer, which the offer adapter draws as its header row (view
     * type 0).
     */
    public TripOfferItem(TripOffer offer) {
	this(offer, ItemType.tripOffer);
    }

    public TripOfferItem(TripOffer offer, ItemType type) {
	this.offer = offer;
	this.type = type;
    }

    public TripOfferItem(TripOffer offer, List<TripRequest> tripRequests, ItemType type) {
	this.offer = offer;
	this.type = type;
	this.tripRequests = tripRequests;
    }

    public TripOffer getOffer() {
	return offer;
    }

    @Override
    public ItemType getType() {
	return type;
    }

    @Override
    public boolean isChecked() {
	return checked;
    }

    @Override
    public void setChecked(boolean checked) {
	this.checked = checked;
    }

    @Override
    public String toString() {
	return offer.toString();
    }

    /**
     * An item built without a request list reports 0 here rather than failing.
     */
    public int countRequests() {
	return tripRequests == null ? 0 : tripRequests.size();
    }

    public int countPassengers() {
	return offer.passengers == null ? 0 : offer.passengers.size();
    }

    public Conversation getConversation() {
	return conversation;
    }

    public void setConversation(Conversation conversation) {
	this.conversation = conversation;
    }
}
