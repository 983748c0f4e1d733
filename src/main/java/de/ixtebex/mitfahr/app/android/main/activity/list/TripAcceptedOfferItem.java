/*
 * List item for a trip offer that has been accepted. It reuses TripOfferItem's storage and
 * defaults its type to ItemType.tripAcceptedOffer.
 */
package de.ixtebex.mitfahr.app.android.main.activity.list;

import de.ixtebex.hoerimit.common.model.TripOffer;
import de.ixtebex.hoerimit.common.model.TripRequest;

import java.util.List;

public class TripAcceptedOfferItem extends TripOfferItem {
  /**
   * Callers wanting a different row type use the two-argument or three-argument constructors
   * instead.
   */
  public TripAcceptedOfferItem(TripOffer anOffer) {
    this(anOffer, ItemType.tripAcceptedOffer);
  }

  public TripAcceptedOfferItem(TripOffer anOffer, ItemType aType) {
    super(anOffer, aType);
  }

  public TripAcceptedOfferItem(TripOffer anOffer, List<TripRequest> aRequests, ItemType aType) {
    super(anOffer, aRequests, aType);
  }

  @Override
  public ItemType getType() {
    return type;
  }
}
