/*
 * Fills a trip-detail row from a TripRequestItem with its route names and departure date. For the
 * plain tripRequest type it also shows how many offers the request has.
 */
package de.ixtebex.mitfahr.app.android.main.activity.list;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import de.ixtebex.hoerimit.common.model.TripRequest;
import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.util.ActivityUtil;

public class MyTripRequestViewHolder extends BaseTripDetailViewHolder implements IViewHolder<TripRequestItem> {

	public MyTripRequestViewHolder(Context context, View aView) {
		super(context, aView);
	}

	@Override
	public void setData(TripRequestItem requestItem) {
		TripRequest request = requestItem.getRequest();
		// The names are read without null checks, so both locations must be set.
		departure.setText(request.departure.getName());
		destination.setText(request.destination.getName());

		ActivityUtil.setDate(context, departureDate, R.string.trip_detail_date_format, request.departureTime);

		// Starts empty, so for any other type the count view is cleared rather than keeping an
		// earlier row's count.
		String offersString = "";
		if (ListItem.ItemType.tripRequest.equals(requestItem.getType())) {
			int count = requestItem.countOffers();
			Resources res = context.getResources();
			// For example, 2 offers selects the plural "other" form with 2 inserted.
			offersString = res.getQuantityString(R.plurals.trip_request_detail_offers, count, count);
		}

		if(txtTripOffersCount != null) {
			txtTripOffersCount.setText(offersString);
		}
	}
}
