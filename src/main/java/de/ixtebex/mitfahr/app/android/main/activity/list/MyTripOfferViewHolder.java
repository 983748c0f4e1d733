/*
 * Fills a trip-detail row from a TripOfferItem with the departure and destination names, the
 * formatted departure date and the car icon. Views come from BaseTripDetailViewHolder.
 */
package de.ixtebex.mitfahr.app.android.main.activity.list;

import android.content.Context;
import android.view.View;

import de.ixtebex.hoerimit.common.model.TripOffer;
import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.util.ActivityUtil;

public class MyTripOfferViewHolder extends BaseTripDetailViewHolder implements IViewHolder<TripOfferItem> {

	public MyTripOfferViewHolder(Context context, View aView) {
		super(context, aView);
	}

	@Override
	public void setData(TripOfferItem offerItem) {
		TripOffer offer = offerItem.getOffer();
		// A null departure or destination shows as empty text.
		departure.setText((offer.departure ==  null ? "" : offer.departure.getName()));
		destination.setText((offer.destination ==  null ? "" : offer.destination.getName()));

		// Formatting is left to ActivityUtil.setDate with the trip-detail date format.
		ActivityUtil.setDate(context, departureDate, R.string.trip_detail_date_format, offer.departureTime);

		ActivityUtil.setImageDrawable(context, imgTripType, R.drawable.ic_action_car);

	}
}
