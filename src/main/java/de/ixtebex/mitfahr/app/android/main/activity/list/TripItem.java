/*
 * Wraps a trip offer as a list item; getTrip is another name for getOffer.
 */
package de.ixtebex.mitfahr.app.android.main.activity.list;

import de.ixtebex.hoerimit.common.model.TripOffer;

public class TripItem extends TripOfferItem {
  public TripItem(TripOffer aTrip, ItemType aType) {
    super(aTrip, aType);
  }

  public TripOffer getTrip() {
    return getOffer();
  }
}
