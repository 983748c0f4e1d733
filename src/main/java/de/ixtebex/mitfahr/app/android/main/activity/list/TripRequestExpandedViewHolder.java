/*
 * Binds the expanded row for a request on the user's open offer, adding an accept button and a
 * conversation view to the short request row it extends. Accepting shows a dialog with an editable
 * message; confirming stores the request and message and ends the activity. Tapping the row
 * unchecks it and refreshes the adapter, whose getView then redraws it with the short layout.
 */
package de.ixtebex.mitfahr.app.android.main.activity.list;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import de.ixtebex.hoerimit.common.model.Conversation;
import de.ixtebex.hoerimit.common.model.TripRequest;
import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.activity.BaseActivity;
import de.ixtebex.mitfahr.app.android.main.activity.list.util.ConversationUtil;
import de.ixtebex.mitfahr.app.android.main.util.ActivityUtil;
import de.ixtebex.mitfahr.app.android.main.util.EditTextDialogListener;
import de.ixtebex.mitfahr.app.android.main.util.Strings;

public class TripRequestExpandedViewHolder extends TripRequestViewHolder {

    Button btnYes;
    private Conversation conversation;
    private ConversationUtil conversationUtil;
    final TripOfferItemAdapter.NotifyDataSetChanged notifyDataSetChanged;

    public TripRequestExpandedViewHolder(final BaseActivity context, final View view,
	    final TripOfferItemAdapter.NotifyDataSetChanged notifyDataSetChanged, LayoutInflater inflater) {
	super(context, view);
	this.notifyDataSetChanged = notifyDataSetChanged;
	conversationUtil = new ConversationUtil(context, view, inflater);
	btnYes = (Button) view.findViewById(R.id.btnYes);
	// The listener reads requestItem at click time, so it acts on whatever item the holder was
	// last bound to.
	btnYes.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		context.alert(R.string.activity_my_trip_offer_accept_alert_title,
			R.string.activity_my_trip_offer_accept_alert_msg,
			new EditTextDialogListener(context, context.getString(
				R.string.activity_my_trip_offer_accept_request_default_message)) {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
				super.onClick(dialog, which);
				// The activity finishes even when the item holds no request, but in that case no
				// result is set here.
				if (requestItem.getRequest() != null) {
				    tripOfferConversation.setAcceptedRequest(requestItem.getRequest());
				    // An empty edit box falls back to the default accept message, the same text
				    // used to prefill the dialog.
				    if (Strings.isEmpty(getMessage())) {
					tripOfferConversation.setMessage(
						context.getString(R.string.activity_my_trip_offer_accept_request_default_message));
				    } else {
					tripOfferConversation.setMessage(getMessage());
				    }
				    context.setResult(Activity.RESULT_OK);
				}
				context.finish();
			    };
			});
	    }
	});

	// if user touches a opened request, then it should collapse to the short version
	view.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View view) {
		// Only a checked row collapses. The flag must be cleared before refresh(), because the
		// adapter picks the short or expanded layout from it.
		if (requestItem.isChecked()) {
		    requestItem.setChecked(false);
		    context.hideSoftKeyboard();
		    notifyDataSetChanged.refresh();
		}

	    }
	});
    }

    @Override
    public void setData(TripRequestItem requestItem) {
	super.setData(requestItem);
	conversation = this.requestItem.getConversation();
	conversationUtil.setData(conversation);

	TripRequest tripRequest = requestItem.getRequest();
	if (imgDetailVerification != null) {
	    if (tripRequest.passenger.securityCodeSavedByUser) {
		imgDetailVerification.setVisibility(View.VISIBLE);
	    } else {
		imgDetailVerification.setVisibility(View.GONE);
	    }
	}
	person.setText(tripRequest.passenger.name);
	// The driver line is blanked because this row describes the passenger, not a driver.
	driver.setText(null);
	city.setText(tripRequest.passenger.city);
	// The collapse icon signals that tapping the row returns it to the short form.
	ActivityUtil.setImageDrawable(context, navigation, R.drawable.ic_action_collapse);
	ActivityUtil.downloadProfilePhoto(context, profilePhoto, requestItem.getRequest().passenger.id);
    }
}
