/*
 * Fills a dashboard row from a TripRequestItem, using views inherited from
 * BaseDashboardTripViewHolder. The route and date are always written. Then the item type decides
 * the rest: a plain request shows how many offers it has, a request on an open offer shows that
 * offer's driver, and an open request shows its own passenger. Optional views are null-checked
 * because a row layout may not contain them.
 */
package de.ixtebex.mitfahr.app.android.main.activity.list;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.view.View;

import de.ixtebex.hoerimit.common.model.TripRequest;
import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.util.ActivityUtil;

import java.text.MessageFormat;

public class DashboardTripRequestViewHolder extends BaseDashboardTripViewHolder implements IViewHolder<TripRequestItem> {

	public DashboardTripRequestViewHolder(Context context, View aView) {
		super(context, aView);
	}

	@Override
	public void setData(TripRequestItem requestItem) {
		TripRequest request = requestItem.getRequest();

		trip.setText((context.getString(R.string.dashboard_lbl_trip, request.departure.getCity(), request.destination.getCity())));

		// When departureTime is null the date view is cleared, so a recycled row shows no old date.
		if (request.departureTime != null) {
			String tripDetailDateFormat = context.getString(R.string.trip_detail_date_format);
			String date = MessageFormat.format(tripDetailDateFormat, requestItem.getRequest().departureTime);
			departureDate.setText(Html.fromHtml(date));
		} else {
			departureDate.setText(null);
		}

		if (ListItem.ItemType.tripRequest.equals(requestItem.getType())) {
			// The offer count picks the plural form and is also inserted into the text; for
			// example, 1 offer uses the "one" form.
			int count = requestItem.countOffers();
			Resources res = context.getResources();
			String offersCount = res.getQuantityString(R.plurals.trip_request_detail_offers, count, count);
			if (txtTripOffersCount != null) {
				txtTripOffersCount.setText(offersCount);
			}
		} else if (ListItem.ItemType.openTripOfferTripRequest.equals(requestItem.getType())) {
			ActivityUtil.setImageDrawable(context, imgTripType, R.drawable.ic_action_car);
			// The photo, name and city come from the driver of the offer related to this request,
			// so relatedOffer must be set for this item type.
			ActivityUtil.downloadProfilePhoto(context, profilePhoto, request.relatedOffer.driver.id);
			if (txtPerson != null) {
				txtPerson.setText(Html.fromHtml(context.getString(R.string.trip_detail_passenger,
						request.relatedOffer.driver.name,
						request.relatedOffer.driver.city)));
			}
			if (imgDashboardVerification != null) {
				// The driver's verification icon appears only when the user saved that driver's
				// security code.
				if (request.relatedOffer.driver.securityCodeSavedByUser) {
					imgDashboardVerification.setVisibility(View.VISIBLE);
				} else {
					imgDashboardVerification.setVisibility(View.GONE);
				}
			}
		} else if (ListItem.ItemType.openTripRequest.equals(requestItem.getType())) {
			// open trip request
			ActivityUtil.setImageDrawable(context, imgTripType, R.drawable.ic_action_passenger);
			// Here the person is the request's own passenger, fetched by that passenger's id.
			ActivityUtil.downloadProfilePhoto(context, profilePhoto, request.passenger.id);
			if (txtPerson != null) {
				txtPerson.setText(Html.fromHtml(context.getString(R.string.trip_detail_passenger,
						request.passenger.name,
						request.passenger.city)));
			}
			if (imgDashboardVerification != null) {
				// The icon is shown or hidden on every bind, so a recycled row never keeps another
				// passenger's verification state.
				if (request.passenger.securityCodeSavedByUser) {
					imgDashboardVerification.setVisibility(View.VISIBLE);
				} else {
					imgDashboardVerification.setVisibility(View.GONE);
				}
			}
		}
	}
}
