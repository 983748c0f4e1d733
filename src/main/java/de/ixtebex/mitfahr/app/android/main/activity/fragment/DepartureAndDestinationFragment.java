/*
 * Lets the user choose a departure stop and a destination stop. A stop can be picked from
 * autocomplete suggestions over all stops from the StopDAO, or from SearchStopActivity started for
 * a result. Each choice, or each cleared field, is written to the host activity through
 * RegularTripOfferActivityInterface, and the activity's validity check runs after every change.
 * onStart refills both fields from the activity's conversation, so the shown text follows the
 * stored stops.
 */
package de.ixtebex.mitfahr.app.android.main.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import de.ixtebex.hoerimit.common.model.Stop;
import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.activity.RegularTripOfferActivityInterface;
import de.ixtebex.mitfahr.app.android.main.activity.SearchStopActivity;
import de.ixtebex.mitfahr.app.android.main.activity.list.adapter.GenericArrayAdapter;
import de.ixtebex.mitfahr.app.android.main.activity.widget.ClearableEditText;
import de.ixtebex.mitfahr.app.android.main.conversation.NewTripConversation;
import de.ixtebex.mitfahr.app.android.main.dao.StopDAO;

import java.util.List;

public class DepartureAndDestinationFragment extends BaseFragment {
	/**
	 * Request code passed to startActivityForResult and checked again in onActivityResult.
	 */
	static final int SELECT_STOP_REQUEST = 0;

	ClearableEditText txtDepartureStop;
	ClearableEditText txtDestinationStop;

	ImageButton btnDepartureStop;
	ImageButton btnDestinationStop;

	/**
	 * Reassigned on every onCreateView, so a retained instance points at the current host after a
	 * configuration change.
	 */
	RegularTripOfferActivityInterface activity;

	private StopDAO stopDAO;

	public DepartureAndDestinationFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment object survives configuration changes, but its view, host reference and DAO
		// are rebuilt in onCreateView.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_departure_destination, container, false);
		// The host must implement RegularTripOfferActivityInterface, or this cast fails.
		activity = (RegularTripOfferActivityInterface) this.getActivity();
		stopDAO = this.getFactory().getStopDAO();

		txtDepartureStop = (ClearableEditText) rootView.findViewById(R.id.txtDeparture);
		txtDestinationStop = (ClearableEditText) rootView.findViewById(R.id.txtDestination);
		btnDepartureStop = (ImageButton) rootView.findViewById(R.id.btnDeparture);
		btnDestinationStop = (ImageButton) rootView.findViewById(R.id.btnDestination);

		// The stop list is loaded each time the view is created, and one adapter instance backs
		// both text fields.
		List<Stop> all = stopDAO.getAllStops();

		final StopArrayAdapter adapter = new StopArrayAdapter(getBaseActivity(), all);
		txtDepartureStop.setAdapter(adapter);
		txtDepartureStop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes this adapter, so the stop matches the suggestion that was
				// tapped.
				Stop departureStop = adapter.getItem(position);
				activity.setDeparture(departureStop);
				txtDepartureStop.setText(departureStop.getName());
				// Drops focus so the suggestion list does not reopen on the filled-in text.
				clearFocus(txtDepartureStop);
				isConversationValid();
				getBaseActivity().hideSoftKeyboard();
			}

		});
		txtDepartureStop.setListener(new ClearableEditText.Listener() {

			@Override
			public void didClearText() {
				// Clearing the field also clears the stored departure, so the validity check sees
				// it as missing.
				activity.setDeparture(null);
				isConversationValid();
				getBaseActivity().hideSoftKeyboard();
			}

		});

		// destinationstop
		txtDestinationStop.setAdapter(adapter);
		txtDestinationStop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Stop destinationStop = adapter.getItem(position);
				activity.setDestination(destinationStop);
				txtDestinationStop.setText(destinationStop.getName());
				clearFocus(txtDestinationStop);
				isConversationValid();
				getBaseActivity().hideSoftKeyboard();
				txtDestinationStop.clearFocus();
			}
		});
		txtDestinationStop.setListener(new ClearableEditText.Listener() {

			@Override
			public void didClearText() {
				// Mirrors the departure case: clearing the field stores a null destination.
				activity.setDestination(null);
				isConversationValid();
				getBaseActivity().hideSoftKeyboard();
			}
		});

		// Add an event listener for clicking departure
		btnDepartureStop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				searchStop(NewTripConversation.DEPARTURE_STOP);
			}
		});

		// Add an event listener for clicking destination
		btnDestinationStop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				searchStop(NewTripConversation.DESTINATION_STOP);
			}
		});

		return rootView;

	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so returning from SearchStopActivity or recreating the view shows
		// the current conversation values.
		initFields();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// deal with a result of SearchStopActivity (set by calling
		// searchStop
		// method)
		if (requestCode == SELECT_STOP_REQUEST && resultCode == Activity.RESULT_OK) {
			// If the extra is missing, the result is treated as a departure.
			int stoptype = data.getIntExtra(SearchStopActivity.STOP_TYPE, NewTripConversation.DEPARTURE_STOP);
			// Any other stop type is handled as the destination. Both branches read the stop from
			// the conversation rather than from the intent.
			if (NewTripConversation.DEPARTURE_STOP == stoptype) {
				// case departure:
				txtDepartureStop.setText(activity.getNewRegularTripOfferConversation().getDeparture().getName());
			} else {
				txtDestinationStop.setText(activity.getNewRegularTripOfferConversation().getDestination().getName());
			}
			isConversationValid();
		}
	}

	/**
	 * A null stop gives an empty field. The dropdowns are then closed so that filling the text
	 * shows no suggestions.
	 */
	public void initFields() {
		txtDepartureStop
				.setText(activity.getNewRegularTripOfferConversation().getDeparture() != null ? activity.getNewRegularTripOfferConversation()
						.getDeparture().getName() : null);
		txtDestinationStop
				.setText(activity.getNewRegularTripOfferConversation().getDestination() != null ? activity.getNewRegularTripOfferConversation()
						.getDestination().getName() : null);
		txtDestinationStop.closeDropDown();
		txtDepartureStop.closeDropDown();
		isConversationValid();
	}

	/**
	 * The return value is ignored; the host activity decides what an invalid conversation means
	 * for its UI.
	 */
	private void isConversationValid() {
		activity.isConversationValid();
	}

	/**
	 * Turning focusability off removes focus from the field, and turning it back on lets the user
	 * tap into it again later.
	 */
	private void clearFocus(EditText editText) {
		editText.setFocusableInTouchMode(false);
		editText.setFocusable(false);
		editText.setFocusableInTouchMode(true);
		editText.setFocusable(true);
	}

	public void searchStop(int stopType) {
		// stopType determines either departure or destination
		Intent i = new Intent(getActivity(), SearchStopActivity.class);
		// The stop type travels with the request so that onActivityResult knows which field to
		// refill.
		i.putExtra(SearchStopActivity.STOP_TYPE, stopType);
		startActivityForResult(i, SELECT_STOP_REQUEST);
	}

	/**
	 * Non-static inner adapter that shows each stop by its name through the drawText hook of
	 * GenericArrayAdapter.
	 */
	public class StopArrayAdapter extends GenericArrayAdapter<Stop> {

		@Override
		public void drawText(TextView textView, Stop aStop) {
			textView.setText(aStop.getName());
		}

		public StopArrayAdapter(Context context, List<Stop> objects) {
			super(context, objects);
		}

	}

}
