/*
 * Row holder for an accepted trip offer. It runs the base offer binding and then overwrites the
 * person, city, car registration, photo and verification badge with the offer's driver details.
 * Finally it hands the item's conversation to a ConversationUtil, which renders it inside the same
 * row.
 */
package de.ixtebex.mitfahr.app.android.main.activity.list;

import android.view.LayoutInflater;
import android.view.View;

import de.ixtebex.hoerimit.common.model.Conversation;
import de.ixtebex.hoerimit.common.model.TripOffer;
import de.ixtebex.mitfahr.app.android.main.activity.BaseActivity;
import de.ixtebex.mitfahr.app.android.main.activity.list.util.ConversationUtil;
import de.ixtebex.mitfahr.app.android.main.util.ActivityUtil;

public class TripAcceptedOfferViewHolder extends TripOfferViewHolder {
  private Conversation conversation;

  ConversationUtil conversationUtil;

  public TripAcceptedOfferViewHolder(BaseActivity aContext, View aView, TripOfferItemAdapter.NotifyDataSetChanged aNotifyDataSetChanged, LayoutInflater anInflater) {
    super(aContext, aView);

    // Created once per holder from the row view and inflater, then reused on every bind.
    conversationUtil = new ConversationUtil(aContext, aView, anInflater);
  }

  @Override
  public void setData(TripOfferItem anOffer) {
    // The base binding runs first, so the driver fields set below take precedence over anything it
    // wrote.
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

    city.setText(offer.driver.city);
    carRegistrationNumber.setVisibility(View.VISIBLE);
    carRegistrationNumber.setText(offer.driver.carRegistrationNumber);
    ActivityUtil.downloadProfilePhoto(context, profilePhoto, offer.driver.id);

    // Passed on without a null check, so ConversationUtil receives null when the item has no
    // conversation.
    conversation = anOffer.getConversation();

    conversationUtil.setData(conversation);
  }

}
