/*
 * Fills a trip-detail row from a regular offer template. The departure and destination names are
 * null-safe. The departure time is formatted as time only and then combined with the template's
 * weekday string into one label.
 */
package de.ixtebex.mitfahr.app.android.main.activity.list;

import android.content.Context;
import android.text.Html;
import android.view.View;

import de.ixtebex.hoerimit.common.model.RegularTripOfferTemplate;
import de.ixtebex.mitfahr.app.android.main.R;

import java.text.MessageFormat;

public class MyRegularTripOfferViewHolder extends BaseTripDetailViewHolder implements IViewHolder<RegularTripOfferItem> {

	public MyRegularTripOfferViewHolder(Context context, View aView) {
		super(context, aView);
	}

	@Override
	public void setData(RegularTripOfferItem regularTripOfferItem) {
		RegularTripOfferTemplate regularOffer = regularTripOfferItem.getRegularOffer();
		// A missing departure or destination shows as empty text instead of failing.
		departure.setText((regularOffer.departure ==  null ? "" : regularOffer.departure.getName()));
		destination.setText((regularOffer.destination ==  null ? "" : regularOffer.destination.getName()));

		String tripDetailTimeFormat = context.getString(R.string.trip_detail_time_only_format);
		// A null time gives an empty string, so the label still shows the weekdays.
		String date = regularOffer.departureTime == null ? "" : MessageFormat.format(tripDetailTimeFormat, regularOffer.departureTime);

		String days = regularOffer.getWeekdaysString();

		// The fromHtml result is passed as a format argument to getString, so only its plain text
		// ends up in the label; for example, the days string and the time text fill the two
		// placeholders.
		departureDate.setText(context.getString(R.string.dashboard_lbl_open_regular_trip, days, Html.fromHtml(date)));
	}
}
