package de.ixtebex.mitfahr.app.android.main.activity.list;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.ixtebex.mitfahr.app.android.main.R;

/**
 * Header row of the trip detail screens: departure, destination and date.
 */
public abstract class BaseTripDetailViewHolder {
	Context context;
	TextView departure;
	TextView destination;
	TextView departureDate;
	ImageView imgTripType;
	TextView txtTripOffersCount;

	public BaseTripDetailViewHolder(Context context, View aView) {
		this.context = context;
		departure = (TextView) aView.findViewById(R.id.txtDeparture);
		destination = (TextView) aView.findViewById(R.id.txtDestination);
		departureDate = (TextView) aView.findViewById(R.id.txtDepartureDate);
		imgTripType = (ImageView) aView.findViewById(R.id.imgTripType);
		txtTripOffersCount = (TextView) aView.findViewById(R.id.txtTripOffersCount);
	}
}
