/*
 * Expanded form of a trip offer row on the request side. It builds on the base offer binding with
 * driver details, the conversation thread and a collapse icon. The Yes button asks for
 * confirmation with an editable message. It then records the offer as accepted, with that message,
 * on the inherited tripRequestConversation and closes the activity. Tapping anywhere else on the
 * row unchecks a checked item and asks the adapter to refresh, so the row is redrawn in its
 * collapsed form.
 */
package de.ixtebex.mitfahr.app.android.main.activity.list;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import de.ixtebex.hoerimit.common.model.Conversation;
import de.ixtebex.hoerimit.common.model.TripOffer;
import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.activity.BaseActivity;
import de.ixtebex.mitfahr.app.android.main.activity.list.util.ConversationUtil;
import de.ixtebex.mitfahr.app.android.main.util.ActivityUtil;
import de.ixtebex.mitfahr.app.android.main.util.EditTextDialogListener;
import de.ixtebex.mitfahr.app.android.main.util.Strings;

public class TripOfferExpandedViewHolder extends TripOfferViewHolder {
  /**
   * Adapter callback the row click uses to redraw the list after collapsing.
   */
  final TripRequestItemAdapter.NotifyDataSetChanged notifyDataSetChanged;
  Button btnYes;
  private ConversationUtil conversationUtil;
  private Conversation conversation;

  public TripOfferExpandedViewHolder(final BaseActivity aContext, View aView, final TripRequestItemAdapter.NotifyDataSetChanged aNotifyDataSetChanged, LayoutInflater anInflater) {
    super(aContext, aView);

    notifyDataSetChanged = aNotifyDataSetChanged;
    conversationUtil = new ConversationUtil(aContext, aView, anInflater);

    btnYes = (Button) aView.findViewById(R.id.btnYes);
    btnYes.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        aContext.alert(R.string.activity_my_trip_request_accept_alert_title, R.string.activity_my_trip_request_accept_alert_msg, new EditTextDialogListener(aContext, aContext.getString(R.string.activity_my_trip_request_default_message)) {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            // The base listener's handling runs before getMessage() is read.
            super.onClick(dialogInterface, i);
            // Only when an offer is present is it stored as accepted, with a message and
            // RESULT_OK; otherwise the activity finishes with no result set here. The
            // empty-message fallback uses the accept-offer default string, not the string that
            // prefilled the field.
            if (offerItem.getOffer() != null) {
              tripRequestConversation.setAcceptedOffer(offerItem.getOffer());
              if (Strings.isEmpty(getMessage())) {
                tripRequestConversation.setMessage(aContext.getString(R.string.activity_my_trip_request_accept_offer_default_message));
              } else {
                tripRequestConversation.setMessage(getMessage());
              }
              aContext.setResult(Activity.RESULT_OK);
            }
            aContext.finish();
          }
        });
      }
    });

    // on click listener for expanded views will set them back to normal state
    aView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Only a checked, expanded item reacts. The soft keyboard is hidden before the refresh
        // redraws the list.
        if (offerItem.isChecked()) {
          offerItem.setChecked(false);
          aContext.hideSoftKeyboard();
          aNotifyDataSetChanged.refresh();
        }
      }
    });
  }

  @Override
  public void setData(TripOfferItem anOffer) {
    // The base binding runs first, and the lines below overwrite its person, city and registration
    // fields with the driver's data.
    super.setData(anOffer);

    TripOffer offer = anOffer.getOffer();

    if (imgDetailVerification != null) {
      if (offer.driver.securityCodeSavedByUser) {
        imgDetailVerification.setVisibility(View.VISIBLE);
      } else {
        imgDetailVerification.setVisibility(View.GONE);
      }
    }

    person.setText(offer.driver.name);
    // The driver's name now sits in person, so the separate driver text is emptied.
    driver.setText(null);

    city.setText(offer.driver.city);
    carRegistrationNumber.setVisibility(View.VISIBLE);

    carRegistrationNumber.setText(offer.driver.carRegistrationNumber);

    // ConversationUtil is updated only when the item carries a conversation.
    conversation = offerItem.getConversation();
    if (conversation != null) {
      conversationUtil.setData(conversation);
    }

    // The collapse icon on the navigation view marks this row as the expanded one.
    ActivityUtil.setImageDrawable(context, navigation, R.drawable.ic_action_collapse);
  }
}
