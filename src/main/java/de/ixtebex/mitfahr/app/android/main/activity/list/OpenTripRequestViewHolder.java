/*
 * Binds one open trip request from a passenger into a list row and lets the driver answer it with
 * an offer. The constructor looks up the views, hides the verification badge and wires the Yes
 * button once. setData fills in the passenger's name, city, request message, send time and photo.
 * Confirming the Yes dialog stores the typed or default offer message on the shared
 * TripOfferConversation singleton and closes the activity with RESULT_OK. Unlike the offer rows,
 * it has no car registration field.
 */
package de.ixtebex.mitfahr.app.android.main.activity.list;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.ixtebex.hoerimit.common.model.TripRequest;
import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.activity.BaseActivity;
import de.ixtebex.mitfahr.app.android.main.conversation.TripOfferConversation;
import de.ixtebex.mitfahr.app.android.main.util.ActivityUtil;
import de.ixtebex.mitfahr.app.android.main.util.EditTextDialogListener;
import de.ixtebex.mitfahr.app.android.main.util.Strings;

public class OpenTripRequestViewHolder implements IViewHolder<TripRequestItem> {
  TripOfferConversation tripOfferConversation;
  BaseActivity context;
  TextView message;
  TextView passenger;
  TextView city;
  TextView timeSent;
  ImageView passengerPhoto;
  ImageView imgDetailVerification;
  Button btnYes;
  TripRequestItem requestItem;

  public OpenTripRequestViewHolder(final BaseActivity context, View aView) {
    tripOfferConversation = TripOfferConversation.getInstance();
    this.context = context;
    message = (TextView) aView.findViewById(R.id.txtMessage);
    passenger = (TextView) aView.findViewById(R.id.txtPerson);
    city = (TextView) aView.findViewById(R.id.txtCity);
    timeSent = (TextView) aView.findViewById(R.id.txtTimeSent);
    passengerPhoto = (ImageView) aView.findViewById(R.id.imgPhoto);
    imgDetailVerification = (ImageView) aView.findViewById(R.id.imgDetailVerification);
    // Starts hidden; setData later shows it only for a verified passenger. The null check covers
    // layouts without the badge.
    if (imgDetailVerification != null) {
      imgDetailVerification.setVisibility(View.GONE);
    }

    btnYes = (Button) aView.findViewById(R.id.btnYes);
    btnYes.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        context.alert(R.string.activity_open_trip_request_send_offer_alert_title, R.string.activity_open_trip_request_send_offer_alert_msg, new EditTextDialogListener(context, context.getString(R.string.activity_my_trip_offer_default_message)) {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            // The base listener's handling runs before getMessage() is read.
            super.onClick(dialogInterface, i);

            // Empty input falls back to the offer default message that also prefilled the field.
            if (Strings.isEmpty(getMessage())) {
              tripOfferConversation.setMessage(context.getString(R.string.activity_my_trip_offer_default_message));
            } else {
              tripOfferConversation.setMessage(getMessage());
            }

            // The result must be set before finish() to reach the calling activity.
            context.setResult(Activity.RESULT_OK);
            context.finish();
          }
        });
      }
    });

  }

  @Override
  public void setData(TripRequestItem requestItem) {
    this.requestItem = requestItem;

    TripRequest request = this.requestItem.getRequest();

    // Visible only when the user saved this passenger's security code, otherwise removed from
    // layout with GONE.
    if (imgDetailVerification != null) {
      if (request.passenger.securityCodeSavedByUser) {
        imgDetailVerification.setVisibility(View.VISIBLE);
      } else {
        imgDetailVerification.setVisibility(View.GONE);
      }
    }

    message.setText(requestItem.getRequest().message);
    timeSent.setVisibility(View.VISIBLE);
    ActivityUtil.setTime(context, timeSent, R.string.trip_detail_time_only_format,
            request.creationDate);

    passenger.setText(request.passenger.name);
    city.setText(request.passenger.city);
    // The passenger's id selects which profile photo is loaded into the image view.
    ActivityUtil.downloadProfilePhoto(context, passengerPhoto, request.passenger.id);
  }
}
