package de.ixtebex.mitfahr.app.android.main.activity.list;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.ixtebex.mitfahr.app.android.main.R;

/**
 * Dashboard row of a trip, an offer or a request.
 */
public abstract class BaseDashboardTripViewHolder {
	Context context;
	TextView trip;
	TextView departureDate;
	ImageView imgTripType;
	ImageView imgOfferType;
	ImageView profilePhoto;
	ImageView imgDashboardVerification;
	TextView txtPerson;
	TextView txtTripOffersCount;

	public BaseDashboardTripViewHolder(Context context, View aView) {
		this.context = context;
		trip = (TextView) aView.findViewById(R.id.trip);
		departureDate = (TextView) aView.findViewById(R.id.departureDate);
		imgTripType = (ImageView) aView.findViewById(R.id.imgTripType);
		imgOfferType = (ImageView) aView.findViewById(R.id.imgOfferType);
		profilePhoto = (ImageView) aView.findViewById(R.id.profilePhoto);
		imgDashboardVerification = (ImageView) aView.findViewById(R.id.imgDashboardVerification);
		txtPerson = (TextView) aView.findViewById(R.id.txtPerson);
		txtTripOffersCount = (TextView) aView.findViewById(R.id.txtTripOffersCount);
	}
}
