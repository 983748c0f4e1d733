/*
 * Shows the passenger's booked trip as a list. onCreateView binds the shared MyTripConversation
 * and ShowTripConversation singletons, a TripItemAdapter and the passenger facade. onStart and
 * every finished sync call updateView, which rebuilds the rows from the conversation's current
 * trip: an info line, the trip, a driver label (with a call icon when the driver has a mobile
 * number) and a driver item carrying the matching conversation. Tapping the trip row copies its
 * departure and destination into ShowTripConversation and opens ShowTripActivity.
 */
package de.ixtebex.mitfahr.app.android.main.activity.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import de.ixtebex.hoerimit.common.model.Conversation;
import de.ixtebex.hoerimit.common.model.Person;
import de.ixtebex.hoerimit.common.model.TripOffer;
import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.activity.BaseActivity;
import de.ixtebex.mitfahr.app.android.main.activity.ShowTripActivity;
import de.ixtebex.mitfahr.app.android.main.activity.list.InfoItem;
import de.ixtebex.mitfahr.app.android.main.activity.list.LabelItem;
import de.ixtebex.mitfahr.app.android.main.activity.list.LabelWithIconItem;
import de.ixtebex.mitfahr.app.android.main.activity.list.ListItem;
import de.ixtebex.mitfahr.app.android.main.activity.list.SpaceItem;
import de.ixtebex.mitfahr.app.android.main.activity.list.TripItem;
import de.ixtebex.mitfahr.app.android.main.activity.list.TripItemAdapter;
import de.ixtebex.mitfahr.app.android.main.conversation.MyTripConversation;
import de.ixtebex.mitfahr.app.android.main.conversation.ShowTripConversation;
import de.ixtebex.mitfahr.app.android.main.dao.PassengerFacade;
import de.ixtebex.mitfahr.app.android.main.util.ActivityUtil;
import de.ixtebex.mitfahr.app.android.main.util.Strings;

public class MyTripFragment extends BaseListFragment {

	MyTripConversation myTripConversation;
	ShowTripConversation showTripConversation;
	PassengerFacade passengerFacade;
	TripItemAdapter adapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_my_trip, container, false);

		// This screen adds no options menu.
		setHasOptionsMenu(false);
		// Subscribes to sync broadcasts so that onSyncFinished can rebuild the list.
		registerSyncServiceReceiver();

		myTripConversation = MyTripConversation.getInstance();
		showTripConversation = ShowTripConversation.getInstance();

		adapter = new TripItemAdapter((BaseActivity) getActivity());
		setListAdapter(adapter);

		// updateView needs this facade; it runs from onStart, which comes after onCreateView.
		passengerFacade = ((BaseActivity) getActivity()).getFactory().getPassengerFacade();
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The fragment itself handles row clicks; see onItemClick.
		getListView().setOnItemClickListener(this);
		updateView();
	}

	/**
	 * Clears the adapter and refills it on each call, so repeated syncs do not duplicate rows.
	 * When the conversation holds no trip, nothing is touched and the previous rows stay.
	 */
	private void updateView() {
		getListView().setItemsCanFocus(true);
		TripOffer trip = myTripConversation.getTrip();
		if (trip != null) {
		    Conversation conversation = null;
		    // With a related request, the conversation is looked up by the trip and request pair;
		    // without one, by the trip alone. The result is handed to the driver item as it is.
		    if(trip.relatedRequest != null){
		    	conversation = passengerFacade.findConversation(trip, trip.relatedRequest);
		    } else {
			    conversation = passengerFacade.findConversationForTrip(trip);		    	
		    }
			if (trip != null) {
				final Person driver = trip.driver;
				adapter.clear();
				adapter.addItem(new InfoItem("Gratuliere du hast eine Mitfahrgelegenheit!"));
				adapter.addItem(new SpaceItem());
				adapter.addItem(new TripItem(trip, ListItem.ItemType.trip));
				adapter.addItem(new SpaceItem());
				// A null driver, or a null or empty number, gets a plain label without the call
				// action.
				if (driver == null || !Strings.isNotEmpty(driver.mobileNumber)) {
					adapter.addItem(new LabelItem("Dein Fahrer", ListItem.ItemType.label));
				} else {
					adapter.addItem(new LabelWithIconItem("Dein Fahrer",
						R.drawable.ic_action_call, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								((BaseActivity) getActivity()).alert(getString(R.string.phone_call_driver_title), getString(R.string.phone_call_msg, driver.name), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										String mobileNumber = driver.mobileNumber;
										// extractNetworkPortion keeps only dialable characters
										// such as digits, + * and #, so "+1 555-0100" becomes
										// "+15550100".
										String normalizedNumber = PhoneNumberUtils
												.extractNetworkPortion(mobileNumber);
										String mobileNumberMsg = normalizedNumber;
										// The tel: prefix turns the cleaned number into a phone
										// URI for the view action.
										ActivityUtil.launchIntent(getActivity(), Intent.ACTION_VIEW, "tel:" + mobileNumberMsg);
									}
								});
							}
						}));
				}
				TripItem driverItem = new TripItem(trip, ListItem.ItemType.driver);
				driverItem.setConversation(conversation);
				adapter.addItem(driverItem);
			}
		}
	}

	@Override
	public void onSyncFinished(Intent intent) {
		updateView();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {
		ListItem item = adapter.getItem(pos);
		// Only the trip row reacts; label, info, spacer and driver rows are ignored here.
		if (ListItem.ItemType.trip.equals(item.getType())) {
			TripOffer trip = myTripConversation.getTrip();
			if (trip != null) {
				// Resets the shared conversation first, then sets only departure and destination
				// before opening the route screen.
				showTripConversation.reset();
				showTripConversation.setDeparture(trip.departure);
				showTripConversation.setDestination(trip.destination);
				Intent showTripIntent = new Intent(getActivity(), ShowTripActivity.class);
				startActivity(showTripIntent);
			}
		}
	}	

}
