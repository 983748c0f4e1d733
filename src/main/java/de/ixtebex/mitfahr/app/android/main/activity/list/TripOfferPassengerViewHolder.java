/*
 * Binds a passenger row of a trip offer: the requesting passenger's name, city, verification mark
 * and profile photo. It also passes the request's conversation to a ConversationUtil built over
 * the same row view. The offer adapter constructs it once per inflated passenger view and calls
 * setData each time the row is drawn or recycled.
 */
package de.ixtebex.mitfahr.app.android.main.activity.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.ixtebex.hoerimit.common.model.Conversation;
import de.ixtebex.hoerimit.common.model.TripRequest;
import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.activity.BaseActivity;
import de.ixtebex.mitfahr.app.android.main.activity.list.util.ConversationUtil;
import de.ixtebex.mitfahr.app.android.main.util.ActivityUtil;

public class TripOfferPassengerViewHolder implements IViewHolder<TripRequestItem> {
    TextView passenger;
    TextView city;
    ImageView passengerPhoto;
    ImageView imgDetailVerification;
    Context context;
    TripRequestItem requestItem;
    private Conversation conversation;
    private ConversationUtil conversationUtil;

    public TripOfferPassengerViewHolder(BaseActivity context, View view,
	    TripOfferItemAdapter.NotifyDataSetChanged notifyDataSetChanged, LayoutInflater inflater) {
	this.context = context;
	conversationUtil = new ConversationUtil(context, view, inflater);
	passenger = (TextView) view.findViewById(R.id.txtPerson);
	city = (TextView) view.findViewById(R.id.txtCity);
	passengerPhoto = (ImageView) view.findViewById(R.id.imgPhoto);
	imgDetailVerification = (ImageView) view.findViewById(R.id.imgDetailVerification);
	// Starts hidden, so the mark shows only once setData finds a passenger who saved the security
	// code. The layout may lack the icon, hence the null check.
	if (imgDetailVerification != null) {
	    imgDetailVerification.setVisibility(View.GONE);
	}
    }

    @Override
    public void setData(TripRequestItem requestItem) {
	this.requestItem = requestItem;
	TripRequest request = this.requestItem.getRequest();
	conversation = this.requestItem.getConversation();
	// Name, city, mark and conversation are filled only when the layout has a person field; the
	// photo download below runs either way.
	if (passenger != null) {
	    if (imgDetailVerification != null) {
		if (request.passenger.securityCodeSavedByUser) {
		    imgDetailVerification.setVisibility(View.VISIBLE);
		} else {
		    imgDetailVerification.setVisibility(View.GONE);
		}
	    }
	    passenger.setText(request.passenger.name);
	    city.setText(request.passenger.city);
	    conversationUtil.setData(conversation);
	}
	ActivityUtil.downloadProfilePhoto(context, passengerPhoto, request.passenger.id);
    }

}
