/*
 * Binds one trip-request list row. The constructor looks up the row's views once, and setData
 * fills the passenger line from the item's request and sets the expand icon.
 */
package de.ixtebex.mitfahr.app.android.main.activity.list;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.ixtebex.hoerimit.common.model.TripRequest;
import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.conversation.TripOfferConversation;
import de.ixtebex.mitfahr.app.android.main.util.ActivityUtil;

public class TripRequestViewHolder implements IViewHolder<TripRequestItem> {
    TripOfferConversation tripOfferConversation = TripOfferConversation.getInstance();


    Context context;
    TextView driver;
    TextView person;
    TextView city;
    ImageView navigation;
    ImageView profilePhoto;
    ImageView imgDetailVerification;

    TripRequestItem requestItem;


    public TripRequestViewHolder(Context context, View aView) {
        this.context = context;
        driver = (TextView) aView.findViewById(R.id.txtDriver);
        person = (TextView) aView.findViewById(R.id.txtPerson);
        city = (TextView) aView.findViewById(R.id.txtCity);
        navigation = (ImageView) aView.findViewById(R.id.imgNavigation);
        profilePhoto = (ImageView) aView.findViewById(R.id.imgPhoto);
        imgDetailVerification = (ImageView) aView.findViewById(R.id.imgDetailVerification);
        // The verification image is optional in the row layout. When it exists, it is hidden for
        // request rows.
        if (imgDetailVerification != null) {
            imgDetailVerification.setVisibility(View.GONE);
        }
    }

    @Override
    public void setData(final TripRequestItem requestItem) {
        // The item is kept on the holder, so the row's current request stays reachable after
        // binding.
        this.requestItem = requestItem;
        TripRequest offer = this.requestItem.getRequest();

        // The passenger's name and city are substituted into a string resource, and the result is
        // parsed as HTML, so the resource text can carry markup such as bold tags.
        driver.setText(Html.fromHtml(context.getString(R.string.trip_detail_passenger, offer.passenger.name, offer.passenger.city)));
        ActivityUtil.setImageDrawable(context, navigation, R.drawable.ic_action_expand);
    }
}
