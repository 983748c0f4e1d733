/*
 * Binds one open regular trip offer into a list row and lets the user request it. The row shows
 * the driver's name, city and car registration, the offer message, its send time, a profile photo
 * and a verification badge. The constructor looks up the views and wires the Yes button once, and
 * setData fills the views on each bind. Confirming the Yes dialog stores the typed or default
 * message on the related request of the accepted offer held by the shared
 * RegularTripRequestConversation. It then closes the activity with RESULT_OK.
 */
package de.ixtebex.mitfahr.app.android.main.activity.list;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.ixtebex.hoerimit.common.model.RegularTripOfferTemplate;
import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.activity.BaseActivity;
import de.ixtebex.mitfahr.app.android.main.conversation.RegularTripRequestConversation;
import de.ixtebex.mitfahr.app.android.main.util.ActivityUtil;
import de.ixtebex.mitfahr.app.android.main.util.EditTextDialogListener;
import de.ixtebex.mitfahr.app.android.main.util.Strings;

public class OpenRegularTripOfferViewHolder implements IViewHolder<RegularTripOfferItem> {
  /**
   * Shared singleton fetched once here; the Yes handler reads the accepted offer from it at click
   * time, not at bind time.
   */
  RegularTripRequestConversation regularTripRequestConversation;
  BaseActivity context;
  TextView message;
  TextView driver;
  TextView city;
  TextView carRegistrationNumber;
  TextView timeSent;
  ImageView driverPhoto;
  ImageView imgDetailVerification;
  Button btnYes;
  RegularTripOfferItem regularOfferItem;

  public OpenRegularTripOfferViewHolder(final BaseActivity context, View aView) {
    regularTripRequestConversation = RegularTripRequestConversation.getInstance();
    this.context = context;
    message = (TextView) aView.findViewById(R.id.txtMessage);
    driver = (TextView) aView.findViewById(R.id.txtPerson);
    city = (TextView) aView.findViewById(R.id.txtCity);
    carRegistrationNumber = (TextView) aView.findViewById(R.id.txtCarRegistrationNumber);
    timeSent = (TextView) aView.findViewById(R.id.txtTimeSent);
    driverPhoto = (ImageView) aView.findViewById(R.id.imgPhoto);
    imgDetailVerification = (ImageView) aView.findViewById(R.id.imgDetailVerification);

    btnYes = (Button) aView.findViewById(R.id.btnYes);
    // Attached once per holder; the handler touches only the conversation, so it stays valid when
    // the row is rebound to another item.
    btnYes.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        context.alert(R.string.activity_open_trip_offer_send_request_alert_title, R.string.activity_open_trip_offer_send_request_alert_msg, new EditTextDialogListener(context, context.getString(R.string.activity_my_trip_request_default_message)) {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            // The base listener's handling runs before getMessage() is read below.
            super.onClick(dialogInterface, i);
            // An empty entry falls back to the same default string that prefilled the edit field.
            // getAcceptedRegularTripOffer() and its relatedRequest are dereferenced, so both must
            // already be set when the dialog is confirmed.
            if (Strings.isEmpty(getMessage())) {
              regularTripRequestConversation.getAcceptedRegularTripOffer().relatedRequest.message = context.getString(R.string.activity_my_trip_request_default_message);
            } else {
              regularTripRequestConversation.getAcceptedRegularTripOffer().relatedRequest.message = getMessage();
            }
            // The result is set before finish() so the starting activity receives RESULT_OK.
            context.setResult(Activity.RESULT_OK);
            context.finish();
          }
        });
      }
    });

  }

  @Override
  public void setData(RegularTripOfferItem aRegularTripOfferItem) {
    regularOfferItem = aRegularTripOfferItem;

    RegularTripOfferTemplate regularOffer = regularOfferItem.getRegularOffer();

    // findViewById yields null when the layout lacks this view, so the badge is toggled only when
    // present; it shows only if the user saved the driver's security code.
    if (imgDetailVerification != null) {
      if (regularOffer.driver.securityCodeSavedByUser) {
        imgDetailVerification.setVisibility(View.VISIBLE);
      } else {
        imgDetailVerification.setVisibility(View.GONE);
      }
    }
    message.setText(regularOffer.message);
    timeSent.setVisibility(View.VISIBLE);
    ActivityUtil.setTime(context, timeSent, R.string.trip_detail_time_only_format,
            regularOffer.creationDate);

    driver.setText(regularOffer.driver.name);
    city.setText(regularOffer.driver.city);
    // Set on every bind, so a reused row never keeps a visibility from earlier use.
    carRegistrationNumber.setVisibility(View.VISIBLE);
    carRegistrationNumber.setText(regularOffer.driver.carRegistrationNumber);
    ActivityUtil.downloadProfilePhoto(context, driverPhoto, regularOffer.driver.id);
  }
}
