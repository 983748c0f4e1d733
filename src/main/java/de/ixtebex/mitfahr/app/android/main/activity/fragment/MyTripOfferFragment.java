/*
 * Shows the driver's own trip offer and the requests around it, with an options menu to delete the
 * offer. updateView rebuilds the list from TripOfferConversation in one of four layouts, chosen by
 * whether the offer is accepted and whether it has a related request: a sent offer waiting on one
 * passenger, an accepted offer with that passenger, an accepted offer with its open requests and
 * passengers, or an open offer with its requests. onStart and every finished sync call updateView.
 * Tapping the offer row opens ShowTripActivity with its route, and tapping an open request row
 * toggles its checked state. Deleting asks for confirmation, removes the offer through
 * DriverFacade and finishes the activity.
 */
package de.ixtebex.mitfahr.app.android.main.activity.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import de.ixtebex.hoerimit.common.model.Conversation;
import de.ixtebex.hoerimit.common.model.Person;
import de.ixtebex.hoerimit.common.model.TripOffer;
import de.ixtebex.hoerimit.common.model.TripRequest;
import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.activity.BaseActivity;
import de.ixtebex.mitfahr.app.android.main.activity.ShowTripActivity;
import de.ixtebex.mitfahr.app.android.main.activity.list.InfoItem;
import de.ixtebex.mitfahr.app.android.main.activity.list.LabelItem;
import de.ixtebex.mitfahr.app.android.main.activity.list.LabelWithIconItem;
import de.ixtebex.mitfahr.app.android.main.activity.list.ListItem;
import de.ixtebex.mitfahr.app.android.main.activity.list.SpaceItem;
import de.ixtebex.mitfahr.app.android.main.activity.list.TripOfferItem;
import de.ixtebex.mitfahr.app.android.main.activity.list.TripOfferItemAdapter;
import de.ixtebex.mitfahr.app.android.main.activity.list.TripRequestItem;
import de.ixtebex.mitfahr.app.android.main.conversation.ShowTripConversation;
import de.ixtebex.mitfahr.app.android.main.conversation.TripOfferConversation;
import de.ixtebex.mitfahr.app.android.main.dao.DriverFacade;
import de.ixtebex.mitfahr.app.android.main.util.ActivityUtil;
import de.ixtebex.mitfahr.app.android.main.util.Strings;

import java.util.List;

public class MyTripOfferFragment extends BaseListFragment {

	TripOfferConversation tripOfferConversation;
	ShowTripConversation showTripConversation;
	DriverFacade driverFacade;
	TripOfferItemAdapter adapter;
	/**
	 * Holds the conversation from the most recent lookup; each lookup in updateView and in the
	 * addRequests helpers overwrites it.
	 */
	private Conversation conversation;
	/**
	 * Holds the request item built last by updateView or by the single-request addRequests; the
	 * list variant uses a local variable instead.
	 */
	private TripRequestItem tripRequestItem;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The menu is turned on here; both accepted branches in updateView turn it off again,
		// which hides the delete action.
		setHasOptionsMenu(true);
		View rootView = inflater.inflate(R.layout.fragment_my_trip_offer,
				container, false);

		// Subscribes to sync broadcasts so that onSyncFinished can rebuild the list.
		registerSyncServiceReceiver();

		tripOfferConversation = TripOfferConversation.getInstance();
		showTripConversation = ShowTripConversation.getInstance();

		adapter = new TripOfferItemAdapter((BaseActivity) getActivity());
		driverFacade = ((BaseActivity) getActivity()).getFactory().getDriverFacade();
		
		setListAdapter(adapter);

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		getListView().setOnItemClickListener(this);
		updateView();
	}

	/**
	 * Rebuilds every row on each call. If the conversation holds no offer, the list is left
	 * unchanged.
	 */
	private void updateView() {
		getListView().setItemsCanFocus(true);
		
		TripOffer tripOffer = tripOfferConversation.getTripOffer();
		
		if (tripOffer != null) {
			
			TripRequest relatedRequest = tripOffer.relatedRequest;
		
			// Requests on this offer from people who are not yet passengers. hasRequests is false
			// for a null list and for an empty one.
			List<TripRequest> requests = driverFacade.listRequestsForTripOfferWithoutPassengers(tripOffer);
			boolean hasRequests = (requests != null && !requests.isEmpty());
			
			// Stays empty without a related request; only the two branches that need a related
			// request use it.
			String passengerName = "";
			if (relatedRequest != null) {
				passengerName = getPassengerName(relatedRequest);	
			}

            // Cleared once before choosing a layout; every branch below only appends.
            adapter.clear();
            // Case 1, an offer sent for one request but not yet accepted. Rows: an info line
            // naming the passenger, the offer, a passenger label, and the request with its
            // conversation.
            if (!tripOfferConversation.isAccepted() && relatedRequest != null) {
            	conversation = driverFacade.findConversation(tripOffer, tripOffer.relatedRequest);
            	adapter.addItem(new InfoItem(getString(R.string.activity_my_trip_offer_offer_sent_toast_text, passengerName)));
                adapter.addItem(new SpaceItem());
                adapter.addItem(new TripOfferItem(tripOffer));
                adapter.addItem(new SpaceItem());
                adapter.addItem(new LabelItem(getString(R.string.passenger),ListItem.ItemType.passenger));
                tripRequestItem = new TripRequestItem(relatedRequest, ListItem.ItemType.tripRequest);
                tripRequestItem.setConversation(conversation);
                adapter.addItem(tripRequestItem);

			} else if (tripOfferConversation.isAccepted() && relatedRequest != null) {
				setHasOptionsMenu(false);
				final Person passenger = relatedRequest.passenger;
				adapter.addItem(new InfoItem(getPassengerInfo(passengerName, tripOffer)));
                adapter.addItem(new SpaceItem());
                adapter.addItem(new TripOfferItem(tripOffer));
                adapter.addItem(new SpaceItem());

                if (passenger == null || !Strings.isNotEmpty(passenger.mobileNumber)) {
                	// Quantity 1 selects the singular plural form.
                	adapter.addItem(new LabelItem(getResources().getQuantityString( R.plurals.activity_my_trip_offer_your_passenger, 1), ListItem.ItemType.passenger));
                } else {
                	adapter.addItem(new LabelWithIconItem( getResources().getQuantityString( R.plurals.activity_my_trip_offer_your_passenger, 1), R.drawable.ic_action_call, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseActivity) getActivity()).alert(getString(R.string.phone_call_passenger_title), getString(R.string.phone_call_msg, passenger.name), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
	                            String mobileNumber = passenger.mobileNumber;
	                            // Keeps only dialable characters, so "+1 555-0100" gives
	                            // "+15550100".
	                            String normalizedNumber = PhoneNumberUtils.extractNetworkPortion(mobileNumber);
	                            String mobileNumberMsg = normalizedNumber;
                                ActivityUtil.launchIntent(getActivity(), Intent.ACTION_VIEW, "tel:" + mobileNumberMsg);
							}
						});
                    }
               		 }));
                }
                conversation = driverFacade.findConversation(tripOffer, tripOffer.relatedRequest);
                tripRequestItem = new TripRequestItem(relatedRequest, ListItem.ItemType.tripRequest);
                tripRequestItem.setConversation(conversation);
                adapter.addItem(tripRequestItem);
                
			} else if (tripOfferConversation.isAccepted()){
				setHasOptionsMenu(false);
				adapter.addItem(new InfoItem(getPassengerInfo()));
				adapter.addItem(new SpaceItem());
                adapter.addItem(new TripOfferItem(tripOffer));
                adapter.addItem(new SpaceItem());
                
                if (hasRequests) {
                	adapter.addItem(new LabelItem(
                			getResources().getQuantityString( R.plurals.requests, 0), 
                			ListItem.ItemType.passenger
                	));

                	addRequests(requests);
                	adapter.addItem(new SpaceItem());
                }
                
                // The size call on the next line needs this list to be non-null.
                List<TripRequest> tripRequestsForPassengers = driverFacade.listRequestsForTripOfferPassengersOnly(tripOffer);
                
                adapter.addItem(new LabelItem(getResources().getQuantityString( R.plurals.activity_my_trip_offer_your_passenger, tripRequestsForPassengers.size()), ListItem.ItemType.passenger));
                
                // Each passenger gets its own request row, followed by a spacer from the
                // single-request addRequests.
                for(TripRequest tripRequest : tripRequestsForPassengers){
                	addRequests(tripRequest);
                }

			} else {
				if (!hasRequests) {
					adapter.addItem(new InfoItem(getString(R.string.activity_my_trip_offer_no_requests_yet)));
					adapter.addItem(new SpaceItem());
				}
				// Tagged explicitly as tripOffer, the type that onItemClick checks before opening
				// the route.
				adapter.addItem(new TripOfferItem(tripOffer, ListItem.ItemType.tripOffer));
				adapter.addItem(new SpaceItem());
				
				if(hasRequests){
	                adapter.addItem(new LabelItem(
	                			getResources().getQuantityString( R.plurals.requests, 1), 
	                			ListItem.ItemType.passenger
	               	));
	               	addRequests(requests);
				}
			}
        }
	}



	/**
	 * Returns the trimmed passenger name, or the generic passenger string when the passenger or
	 * its name is null.
	 */
	private String getPassengerName(TripRequest relatedRequest) {
		return relatedRequest.passenger != null && relatedRequest.passenger.name !=null ? relatedRequest.passenger.name.trim() : getString(R.string.passenger);
	}

	/**
	 * Returns the accepted text, with a trailing space added when the offer has a non-empty reply.
	 */
	private String getPassengerInfo(String passengerName, TripOffer tripOffer) {
		return tripOffer.reply != null && !tripOffer.reply.isEmpty() ? getString(R.string.activity_my_trip_offer_accepted) + " " : getString(R.string.activity_my_trip_offer_accepted);
	}	

	private String getPassengerInfo() {
		return getString(R.string.activity_my_trip_offer_accepted);
	}

	/**
	 * Adds each open request as a checked openTripOfferTripRequest row with its conversation; a
	 * null or empty list adds nothing. onItemClick toggles rows of this type.
	 */
	private void addRequests(List<TripRequest> requests) {
		if (requests != null && !requests.isEmpty()) {		
			for (TripRequest request : requests) {
				conversation = driverFacade.findConversation(request.relatedOffer, request);
				TripRequestItem tripRequestItem = new TripRequestItem(request, ListItem.ItemType.openTripOfferTripRequest);
				tripRequestItem.setChecked(true);
				tripRequestItem.setConversation(conversation);
                adapter.addItem(tripRequestItem);
            }
		}
	}

	/**
	 * Adds one passenger request as a checked tripRequest row plus a spacer, and stores the item
	 * and conversation in the fields; null adds nothing.
	 */
	private void addRequests(TripRequest request) {
		if (request != null) {			
			conversation = driverFacade.findConversation(request.relatedOffer, request);
            tripRequestItem = new TripRequestItem(request, ListItem.ItemType.tripRequest);
            tripRequestItem.setConversation(conversation);
            tripRequestItem.setChecked(true);
            adapter.addItem(tripRequestItem);
            adapter.addItem(new SpaceItem());
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.mytripoffer, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for any item, so the event counts as handled even when it is not the delete
		// action.
		super.onOptionsItemSelected(item);
		int itemId = item.getItemId();
		if (itemId == R.id.action_delete_trip_offer) {
			onDeleteTripOffer();
		}
		return true;
	}

	/**
	 * The positive button deletes the offer held in the conversation and finishes the hosting
	 * activity; the negative button only cancels the dialog.
	 */
	private void onDeleteTripOffer() {
		((BaseActivity) getActivity()).alert(R.string.activity_my_trip_offer_delete_trip_offer_alert_title, R.string.activity_my_trip_offer_delete_trip_offer_alert_msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				driverFacade.deleteTripOffer(getBaseActivity(), tripOfferConversation.getTripOffer());
				getActivity().finish();
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
	}
	
	@Override
	public void onSyncFinished(Intent intent) {
		updateView();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {
		ListItem item = adapter.getItem(pos);
		// For the offer row: returns early if the conversation no longer holds an offer; otherwise
		// resets the shared ShowTripConversation, sets the route and opens ShowTripActivity.
		if (ListItem.ItemType.tripOffer.equals(item.getType())) {
			final TripOffer tripOffer = tripOfferConversation.getTripOffer();
			if(tripOffer == null) return;
				
			showTripConversation.reset();
			showTripConversation.setDeparture(tripOffer.departure);
			showTripConversation.setDestination(tripOffer.destination);
			Intent showTripIntent = new Intent(getActivity(),
				ShowTripActivity.class);
			startActivity(showTripIntent);
		}
		// Open request rows flip their checked flag, and notifyDataSetChanged redraws the list so
		// the new state is shown.
		if (ListItem.ItemType.openTripOfferTripRequest.equals(item.getType())) {
			item.setChecked(!item.isChecked());
			adapter.notifyDataSetChanged();
		}
	}
	
}
