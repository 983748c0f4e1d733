/*
 * Fills a dashboard row from a TripItem by reading its offer and showing the offer's driver. It
 * sets the verification icon, the route, the departure date, the car icon, the driver's photo, and
 * the driver's name and city. Views come from BaseDashboardTripViewHolder, and the optional ones
 * are null-checked before use.
 */
package de.ixtebex.mitfahr.app.android.main.activity.list;

import android.content.Context;
import android.text.Html;
import android.view.View;

import de.ixtebex.hoerimit.common.model.Person;
import de.ixtebex.hoerimit.common.model.TripOffer;
import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.util.ActivityUtil;

import java.text.MessageFormat;

public class DashboardTripViewHolder extends BaseDashboardTripViewHolder implements IViewHolder<TripItem> {

	public DashboardTripViewHolder(Context context, View aView) {
		super(context, aView);
	}

	@Override
	public void setData(TripItem tripItem) {
		TripOffer offer = tripItem.getOffer();
		Person driver = offer.driver;

		if (imgDashboardVerification != null) {
			// The icon is visible only when the user saved the driver's security code; otherwise
			// it is hidden, so a reused row does not keep a stale icon.
			if(offer.driver.securityCodeSavedByUser) {
				imgDashboardVerification.setVisibility(View.VISIBLE);
			} else {
				imgDashboardVerification.setVisibility(View.GONE);
			}
		}

		trip.setText((context.getString(R.string.dashboard_lbl_trip, offer.departure.getCity(), offer.destination.getCity())));

		String tripDetailDateFormat = context.getString(R.string.trip_detail_date_format);
		// With no departure time the date view receives an empty string and is cleared, not left
		// with a previous row's date.
		String date = offer.departureTime == null ? "" : MessageFormat.format(tripDetailDateFormat, offer.departureTime);
		departureDate.setText(Html.fromHtml(date));

		ActivityUtil.setImageDrawable(context, imgTripType, R.drawable.ic_action_car);

		// The photo is looked up by the driver's id, so offer.driver must not be null.
		ActivityUtil.downloadProfilePhoto(context, profilePhoto, driver.id);

		if (txtPerson != null) {
			txtPerson.setText(Html.fromHtml(context.getString(R.string.trip_detail_passenger,
					driver.name,
					driver.city)));
		}

	}
}
