/*
 * Fills a trip-detail row from a TripItem's trip with the departure and destination names and the
 * formatted departure date.
 */
package de.ixtebex.mitfahr.app.android.main.activity.list;

import android.content.Context;
import android.view.View;

import de.ixtebex.hoerimit.common.model.TripOffer;
import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.util.ActivityUtil;

public class MyTripViewHolder extends BaseTripDetailViewHolder implements IViewHolder<TripItem> {

	public MyTripViewHolder(Context context, View aView) {
		super(context, aView);
	}

	@Override
	public void setData(TripItem tripItem) {
		TripOffer trip = tripItem.getTrip();
		// The names are read without null checks, so the trip's departure and destination must
		// both be set.
		departure.setText(trip.departure.getName());
		destination.setText(trip.destination.getName());

		ActivityUtil.setDate(context, departureDate, R.string.trip_detail_date_format, trip.departureTime);
	}

}
