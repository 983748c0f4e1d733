/*
 * Common interface for list rows: each item reports an ItemType that the view holders branch on,
 * and keeps a checked flag.
 */
package de.ixtebex.mitfahr.app.android.main.activity.list;

public interface ListItem {
	public static enum ItemType {
		label,
		label_with_icon,
		tripRequest,
		openTripRequest,
		tripOffer,
		openTripOffer,
		passenger,
		tripAcceptedOffer,
		space,
		trip,
		driver,
		action,
		openTripOfferTripRequest,
		openTripOfferOffer,
		info,
		openTripOfferAcceptedRequest,
		listFooter,
		regularOffer,
		openRegularOffer
	};

	/**
	 * The view holders compare this value to choose which layout branch fills the row.
	 */
	public ItemType getType();

	public boolean isChecked();

	public void setChecked(boolean aChecked);
}
