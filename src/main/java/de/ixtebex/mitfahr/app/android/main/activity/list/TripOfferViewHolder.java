/*
 * Binds the short, collapsed row for a trip offer: a driver line built from an HTML-formatted
 * string with the driver's name and city, an expand icon, and the driver's profile photo. The
 * request adapter uses it for unchecked offer rows and swaps in the expanded holder once the offer
 * is checked.
 */
package de.ixtebex.mitfahr.app.android.main.activity.list;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.ixtebex.hoerimit.common.model.TripOffer;
import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.conversation.TripRequestConversation;
import de.ixtebex.mitfahr.app.android.main.util.ActivityUtil;

public class TripOfferViewHolder implements IViewHolder<TripOfferItem> {
    TripOfferItem offerItem;
    TextView driver;
    TextView person;
    TextView carRegistrationNumber;
    TextView city;
    ImageView navigation;
    ImageView profilePhoto;
    ImageView imgDetailVerification;
    Context context;
    TripRequestConversation tripRequestConversation = TripRequestConversation.getInstance();

    public TripOfferViewHolder(Context context, View view) {
	this.context = context;
	driver = (TextView) view.findViewById(R.id.txtDriver);
	person = (TextView) view.findViewById(R.id.txtPerson);
	carRegistrationNumber = (TextView) view.findViewById(R.id.txtCarRegistrationNumber);
	city = (TextView) view.findViewById(R.id.txtCity);
	navigation = (ImageView) view.findViewById(R.id.imgNavigation);
	profilePhoto = (ImageView) view.findViewById(R.id.imgPhoto);
	imgDetailVerification = (ImageView) view.findViewById(R.id.imgDetailVerification);
	// Hidden on creation, and setData here never makes it visible again.
	if (imgDetailVerification != null) {
	    imgDetailVerification.setVisibility(View.GONE);
	}
    }

    @Override
    public void setData(TripOfferItem offerItem) {
	this.offerItem = offerItem;
	TripOffer offer = this.offerItem.getOffer();
	if (driver != null) {
	    // Html.fromHtml renders the markup in the string resource after the driver's name and city
	    // are filled into its placeholders.
	    driver.setText(Html.fromHtml(context.getString(R.string.trip_detail_driver,
		    offer.driver.name, offer.driver.city)));
	}
	// The expand icon signals that tapping the row opens its longer version.
	ActivityUtil.setImageDrawable(context, navigation, R.drawable.ic_action_expand);
	ActivityUtil.downloadProfilePhoto(context, profilePhoto, offer.driver.id);
    }
}
