/*
 * Pairs a regular trip offer template with an ItemType chosen by the caller, so one wrapper serves
 * as either a regularOffer or an openRegularOffer row. DashboardItemAdapter draws both with its
 * regular-offer holder. The checked flag starts false.
 */
package de.ixtebex.mitfahr.app.android.main.activity.list;

import de.ixtebex.hoerimit.common.model.RegularTripOfferTemplate;

/**
 * List row wrapping a regular trip offer.
 */
public class RegularTripOfferItem implements ListItem {
	private final RegularTripOfferTemplate regularOffer;
	private final ItemType type;
	private boolean checked;

	public RegularTripOfferItem(RegularTripOfferTemplate regularOffer, ItemType type) {
		this.regularOffer = regularOffer;
		this.type = type;
	}

	/**
	 * Returns the template given to the constructor; it is null only if null was passed.
	 */
	public RegularTripOfferTemplate getRegularOffer() {
		return regularOffer;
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
}
