/*
 * Wraps one trip request as a list row, with the offers matched to it, an optional conversation, a
 * row type, and a checked flag the adapters read to choose between expanded and short layouts.
 */
package de.ixtebex.mitfahr.app.android.main.activity.list;

import de.ixtebex.hoerimit.common.model.Conversation;
import de.ixtebex.hoerimit.common.model.TripOffer;
import de.ixtebex.hoerimit.common.model.TripRequest;

import java.util.List;

public class TripRequestItem implements ListItem {

    public List<TripOffer> offers;
    TripRequest request;
    Conversation conversation;
    private boolean checked;
    private ItemType type;

    public TripRequestItem(TripRequest request, List<TripOffer> offers, ItemType type) {
	this.request = request;
	this.offers = offers;
	this.type = type;
    }

    public TripRequestItem(TripRequest request, ItemType type) {
	this.request = request;
	this.type = type;
    }

    /**
     * Leaves type null; every type check in both adapters then fails, so such an item is drawn as
     * an empty-space row and stays enabled.
     */
    public TripRequestItem(TripRequest request) {
	this.request = request;
    }

    public Conversation getConversation() {
	return conversation;
    }

    public void setConversation(Conversation conversation) {
	this.conversation = conversation;

    }

    public TripRequest getRequest() {
	return request;
    }

    @Override
    public ItemType getType() {
	return type;
    }

    @Override
    public String toString() {
	return request.toString();
    }

    @Override
    public boolean isChecked() {
	return checked;
    }

    @Override
    public void setChecked(boolean checked) {
	this.checked = checked;
    }

    /**
     * Returns 0 when the item was built without an offer list.
     */
    public int countOffers() {
	return offers == null ? 0 : offers.size();
    }
}
