/*
 * Fills a dashboard row from a TripOfferItem, using views inherited from
 * BaseDashboardTripViewHolder. The route label and departure date are set for every item. Then the
 * item's type picks the rest. Accepted or plain offers show the passenger of the related request.
 * Open offers show the driver. The two remaining open-offer types show request or passenger counts
 * instead of a person. Any other type gets only the route and date. Optional views may be null, so
 * each one is checked before use.
 */
package de.ixtebex.mitfahr.app.android.main.activity.list;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.view.View;

import de.ixtebex.hoerimit.common.model.Person;
import de.ixtebex.hoerimit.common.model.TripOffer;
import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.util.ActivityUtil;

import java.text.MessageFormat;

public class DashboardTripOfferViewHolder extends BaseDashboardTripViewHolder implements IViewHolder<TripOfferItem> {

	public DashboardTripOfferViewHolder(Context context, View aView) {
		super(context, aView);
	}

	@Override
	public void setData(TripOfferItem offerItem) {
		TripOffer offer = offerItem.getOffer();
		trip.setText((context.getString(R.string.dashboard_lbl_trip, offer.departure.getCity(), offer.destination.getCity())));

		String tripDetailDateFormat = context.getString(R.string.trip_detail_date_format);
		// A missing departure time becomes an empty string, so the date view is still overwritten
		// rather than keeping the date from a recycled row.
		String date = offer.departureTime == null ? "" : MessageFormat.format(tripDetailDateFormat, offer.departureTime);
		departureDate.setText(Html.fromHtml(date));

		// The badge is hidden first, and only the openTripOfferOffer branch shows it again, so a
		// reused row never keeps a badge from another item type.
		if (imgOfferType != null) {
			imgOfferType.setVisibility(View.GONE);
		}
		if (ListItem.ItemType.tripOffer.equals(offerItem.getType())
				|| ListItem.ItemType.tripAcceptedOffer.equals(offerItem.getType())) {
			ActivityUtil.setImageDrawable(context, imgTripType, R.drawable.ic_action_passenger);
			// The person shown is the passenger of the request linked to this offer, not the
			// offer's driver.
			Person passenger = offer.relatedRequest.passenger;
			ActivityUtil.downloadProfilePhoto(context, profilePhoto, passenger.id);
			if (txtPerson != null) {
				txtPerson.setText(Html.fromHtml(context.getString(R.string.trip_detail_passenger,
						passenger.name,
						passenger.city)));
			}
			if (imgDashboardVerification != null) {
				// The verification icon is shown only when the user has saved this person's
				// security code, and is hidden otherwise.
				if (passenger.securityCodeSavedByUser) {
					imgDashboardVerification.setVisibility(View.VISIBLE);
				} else {
					imgDashboardVerification.setVisibility(View.GONE);
				}
			}
		} else if (ListItem.ItemType.openTripOffer.equals(offerItem.getType())) {
			ActivityUtil.setImageDrawable(context, imgTripType, R.drawable.ic_action_car);
			Person driver = offer.driver;
			ActivityUtil.downloadProfilePhoto(context, profilePhoto, driver.id);
			if (txtPerson != null) {
				txtPerson.setText(Html.fromHtml(context.getString(R.string.trip_detail_passenger,
						driver.name,
						driver.city)));
			}
			if (imgDashboardVerification != null) {
				if (driver.securityCodeSavedByUser) {
					imgDashboardVerification.setVisibility(View.VISIBLE);
				} else {
					imgDashboardVerification.setVisibility(View.GONE);
				}
			}
		} else if (ListItem.ItemType.openTripOfferOffer.equals(offerItem.getType())) {
			// The count both selects the plural form and fills the placeholder; for example, 3
			// requests uses the plural resource's "other" form with 3 inserted.
			int count = offerItem.countRequests();
			Resources res = context.getResources();
			String offersCount = res.getQuantityString(R.plurals.trip_offer_detail_requests, count, count);
			if (txtTripOffersCount != null) {
				txtTripOffersCount.setText(offersCount);
			}

			if (imgOfferType != null) {
				ActivityUtil.setImageDrawable(context, imgOfferType, R.drawable.ic_action_car);
				imgOfferType.setVisibility(View.VISIBLE);
			}
		} else if (ListItem.ItemType.openTripOfferAcceptedRequest.equals(offerItem.getType())) {
			int count = offerItem.countPassengers();
			int countRequests = offerItem.countRequests();
			String combined;
			Resources res = context.getResources();
			// With no requests only the passenger text appears; for example, 2 passengers and 1
			// request give the passenger text, then " / ", then the request text.
			if (countRequests == 0) {
				combined = res.getQuantityString(R.plurals.trip_offer_detail_passenger, count, count);
			} else {
				combined = res.getQuantityString(R.plurals.trip_offer_detail_passenger, count, count)
						+ " / "
						+ res.getQuantityString(R.plurals.trip_offer_detail_requests, countRequests, countRequests);
			}
			if (txtTripOffersCount != null) {
				txtTripOffersCount.setText(combined);
			}
		}
	}
}
