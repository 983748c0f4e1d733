/*
 * Shows a date header for a list of regular trip offers. The date comes from the departure time of
 * the trip request in the shared RegularTripRequestConversation, not from the bound item.
 */
package de.ixtebex.mitfahr.app.android.main.activity.list;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.conversation.RegularTripRequestConversation;
import de.ixtebex.mitfahr.app.android.main.util.ActivityUtil;

import java.util.Date;

public class RegularTripOfferDateSelectionViewHolder implements IViewHolder<RegularTripOfferItem> {
  Context context;
  TextView requestDate;
  RegularTripRequestConversation regularTripRequestConversation;

  public RegularTripOfferDateSelectionViewHolder(Context context, View aView) {
    this.context = context;
    this.regularTripRequestConversation = RegularTripRequestConversation.getInstance();

    requestDate = (TextView) aView.findViewById(R.id.requestDate);
  }

  @Override
  public void setData(RegularTripOfferItem aRegularTripOfferItem) {
    // The item argument is ignored; every row bound by this holder shows the same
    // conversation-wide departure date.
    Date departureDate = regularTripRequestConversation.getTripRequest().departureTime;

    ActivityUtil.setDate(context, requestDate, R.string.trip_detail_date_format, departureDate);
  }
}
