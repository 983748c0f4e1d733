/*
 * Fills the driver section of a trip detail from a TripItem. The constructor finds the views once
 * and hides the verification icon. It also builds a ConversationUtil on the same row view. Each
 * setData call stores the item and its conversation, sets the icon state and the driver's name,
 * city, car registration and photo, and then passes the conversation to ConversationUtil.
 */
package de.ixtebex.mitfahr.app.android.main.activity.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.ixtebex.hoerimit.common.model.Conversation;
import de.ixtebex.hoerimit.common.model.TripOffer;
import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.activity.BaseActivity;
import de.ixtebex.mitfahr.app.android.main.activity.list.util.ConversationUtil;
import de.ixtebex.mitfahr.app.android.main.util.ActivityUtil;

public class MyTripDriverViewHolder implements IViewHolder<TripItem> {

	Context context;

	LayoutInflater layoutInflater;

	/**
	 * The item most recently passed to setData.
	 */
	TripItem tripItem;
	private Conversation conversation;

	ConversationUtil conversationUtil;

	TextView driver;

	TextView city;

	TextView carRegistrationNumber;

	ImageView driverPhoto;
	ImageView imgDetailVerification;

	public MyTripDriverViewHolder(BaseActivity context, View aView, TripItemAdapter.NotifyDataSetChanged notifyDataSetChanged, LayoutInflater layoutInflater) {
		this.context = context;
		this.layoutInflater = layoutInflater;

		// ConversationUtil works on the same row view, and setData passes each new conversation to
		// it.
		conversationUtil = new ConversationUtil(context, aView, layoutInflater);

		driver = (TextView) aView.findViewById(R.id.txtPerson);
		city = (TextView) aView.findViewById(R.id.txtCity);
		carRegistrationNumber = (TextView) aView.findViewById(R.id.txtCarRegistrationNumber);
		driverPhoto = (ImageView) aView.findViewById(R.id.imgPhoto);
		imgDetailVerification = (ImageView) aView.findViewById(R.id.imgDetailVerification);

		if (imgDetailVerification != null) {
			// Stays hidden until setData decides, based on the driver's saved security code.
			imgDetailVerification.setVisibility(View.GONE);
		}
	}

	@Override
	public void setData(final TripItem tripItem) {
		this.tripItem = tripItem;
		conversation = tripItem.getConversation();
		TripOffer trip = tripItem.getOffer();

		if (imgDetailVerification != null) {
			if (trip.driver.securityCodeSavedByUser) {
				imgDetailVerification.setVisibility(View.VISIBLE);
			} else {
				imgDetailVerification.setVisibility(View.GONE);
			}
		}

		// driver
		driver.setText(trip.driver.name);
		city.setText(trip.driver.city);
		// Set visible on every bind before the registration text is written.
		carRegistrationNumber.setVisibility(View.VISIBLE);
		carRegistrationNumber.setText(trip.driver.carRegistrationNumber);
		ActivityUtil.downloadProfilePhoto(context, driverPhoto, trip.driver.id);
		// Runs last, after the driver fields are filled, using the conversation taken from this
		// item.
		conversationUtil.setData(conversation);
	}

}
