package de.ixtebex.mitfahr.app.android.main.activity.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.conversation.RegularTripRequestConversation;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Lists requestDates. Picking one stores that date as the departure time of the conversation's
 * trip request and notifies the listener.
 */
public class ChooseRequestDateDialogFragment extends DialogFragment {

	public final String TAG = getClass().getSimpleName();

	/**
	 * Must be set before the dialog is created. A null list throws inside the try block below, and
	 * the fragment is dismissed without a dialog.
	 */
	public List<Calendar> requestDates;

	/*
	 * The activity that creates an instance of this dialog fragment must
	 * implement this interface in order to receive event callbacks.
	 */
	public interface NoticeChooseRequestDialogListener {
		public void onRequestDateSelected();
	}

	Calendar chosenDateCal;
	RegularTripRequestConversation regularTripRequestConversation;

	// Use this instance of the interface to deliver action events
	public NoticeChooseRequestDialogListener listener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog dialog = null;

		try {

			regularTripRequestConversation = RegularTripRequestConversation.getInstance();
			String[] dateStrings = getStringArrayFromDateList(requestDates);

			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			// Set the dialog title
			builder.setTitle(getString(R.string.activity_open_regular_trip_offer_dialog_fragment_title)).setItems(dateStrings,
					new DialogInterface.OnClickListener() {
						// The listener must be set before the user picks, or this call throws.
						public void onClick(final DialogInterface dialog, int which) {
							// The 'which' argument contains the index position
							// of the selected item
							chosenDateCal = requestDates.get(which);
							// which indexes requestDates directly, because dateStrings was built
							// from that list in the same order.
							regularTripRequestConversation.getTripRequest().departureTime = chosenDateCal.getTime();
							// notify calling activity
							listener.onRequestDateSelected();
						}
					});
			// Create the AlertDialog object and return it
			dialog = builder.create();

		} catch (NullPointerException e) {
			// simply dismiss Dialog; without a dialog to show, the fragment does not set one up
			setShowsDialog(false);
			dismiss();
		}
		// This is null if creation failed above.
		return dialog;
	}

	/**
	 * Returns one label per date, in list order. The resource pattern receives the date as
	 * argument {0}. An empty list gives an empty dialog.
	 */
	private String[] getStringArrayFromDateList(List<Calendar> requestDates) {
		String dateFormat = getString(R.string.trip_detail_date_format);

		String[] strings = new String[requestDates.size()];

		for (int i = 0; i < requestDates.size(); i++) {
			strings[i] = MessageFormat.format(dateFormat, requestDates.get(i).getTime());
		}
		return strings;
	}

}
