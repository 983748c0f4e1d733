/*
 * Binds one open one-off trip offer into a list row and lets the user send a request for it. The
 * constructor looks up the views, hides the verification badge and wires the Yes button once.
 * setData then fills in the driver's name, city, car registration, the offer message, send time
 * and photo. Confirming the Yes dialog puts the typed or default message on the shared
 * TripRequestConversation singleton and closes the activity with RESULT_OK.
 */
package de.ixtebex.mitfahr.app.android.main.activity.list;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.ixtebex.hoerimit.common.model.TripOffer;
import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.activity.BaseActivity;
import de.ixtebex.mitfahr.app.android.main.conversation.TripRequestConversation;
import de.ixtebex.mitfahr.app.android.main.util.ActivityUtil;
import de.ixtebex.mitfahr.app.android.main.util.EditTextDialogListener;
import de.ixtebex.mitfahr.app.android.main.util.Strings;

public class OpenTripOfferViewHolder implements IViewHolder<TripOfferItem> {
  TripRequestConversation tripRequestConversation;
  BaseActivity context;
  TextView message;
  TextView driver;
  TextView city;
  TextView carRegistrationNumber;
  TextView timeSent;
  ImageView passengerPhoto;
  ImageView imgDetailVerification;
  Button btnYes;
  TripOfferItem offerItem;

  public OpenTripOfferViewHolder(final BaseActivity context, View aView) {
    tripRequestConversation = TripRequestConversation.getInstance();
    this.context = context;
    message = (TextView) aView.findViewById(R.id.txtMessage);
    driver = (TextView) aView.findViewById(R.id.txtPerson);
    city = (TextView) aView.findViewById(R.id.txtCity);
    carRegistrationNumber = (TextView) aView.findViewById(R.id.txtCarRegistrationNumber);
    timeSent = (TextView) aView.findViewById(R.id.txtTimeSent);
    passengerPhoto = (ImageView) aView.findViewById(R.id.imgPhoto);
    imgDetailVerification = (ImageView) aView.findViewById(R.id.imgDetailVerification);

    // Hidden at construction so the badge stays off until setData decides; the null check covers
    // layouts that have no such view.
    if (imgDetailVerification != null) {
      imgDetailVerification.setVisibility(View.GONE);
    }

    btnYes = (Button) aView.findViewById(R.id.btnYes);
    btnYes.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        context.alert(R.string.activity_open_trip_offer_send_request_alert_title, R.string.activity_open_trip_offer_send_request_alert_msg, new EditTextDialogListener(context, context.getString(R.string.activity_my_trip_request_default_message)) {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            // The base listener's handling runs first, then the entered text is read.
            super.onClick(dialogInterface, i);
            // An empty entry is replaced by the same default string used to prefill the field, so
            // the conversation never receives an empty message.
            if (Strings.isEmpty(getMessage())) {
              tripRequestConversation.setMessage(context.getString(R.string.activity_my_trip_request_default_message));
            } else {
              tripRequestConversation.setMessage(getMessage());
            }
            // Setting the result before finish() is what delivers RESULT_OK to the caller.
            context.setResult(Activity.RESULT_OK);
            context.finish();
          }
        });
      }
    });
  }

  @Override
  public void setData(TripOfferItem aTripOfferItem) {
    offerItem = aTripOfferItem;

    TripOffer offer = offerItem.getOffer();

    // Shown only when the user saved the driver's security code; skipped entirely when the layout
    // has no badge view.
    if (imgDetailVerification != null) {
      if (offer.driver.securityCodeSavedByUser) {
        imgDetailVerification.setVisibility(View.VISIBLE);
      } else {
        imgDetailVerification.setVisibility(View.GONE);
      }
    }

    // Same offer object as offer above, read again through the item.
    message.setText(aTripOfferItem.getOffer().message);
    timeSent.setVisibility(View.VISIBLE);
    ActivityUtil.setTime(context, timeSent, R.string.trip_detail_time_only_format,
            offer.creationDate);

    driver.setText(offer.driver.name);
    city.setText(offer.driver.city);
    carRegistrationNumber.setVisibility(View.VISIBLE);
    carRegistrationNumber.setText(offer.driver.carRegistrationNumber);
    // The photo is looked up by the driver's id, although the field holding the image view is
    // named passengerPhoto.
    ActivityUtil.downloadProfilePhoto(context, passengerPhoto, offer.driver.id);
  }
}
