/*
 * Shows the regular trip offer accepted in the shared RegularTripRequestConversation singleton as
 * a list, and builds the trip request that goes with it. onCreateView fetches the singletons and
 * attaches the adapter. onStart then creates the related request, wires item clicks and refills
 * the list. Tapping the offer row loads the offer's route into ShowTripConversation and opens
 * ShowTripActivity. Tapping the action row opens ChooseRequestDateDialogFragment with the offer's
 * upcoming request dates, and the dialog calls back through onRequestDateSelected.
 */
package de.ixtebex.mitfahr.app.android.main.activity.fragment;

import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import de.ixtebex.hoerimit.common.model.RegularTripOfferTemplate;
import de.ixtebex.hoerimit.common.model.TripRequest;
import de.ixtebex.mitfahr.app.android.main.AppConstants;
import de.ixtebex.mitfahr.app.android.main.R;
import de.ixtebex.mitfahr.app.android.main.activity.BaseActivity;
import de.ixtebex.mitfahr.app.android.main.activity.ShowTripActivity;
import de.ixtebex.mitfahr.app.android.main.activity.list.LabelItem;
import de.ixtebex.mitfahr.app.android.main.activity.list.ListItem;
import de.ixtebex.mitfahr.app.android.main.activity.list.RegularTripOfferItem;
import de.ixtebex.mitfahr.app.android.main.activity.list.SpaceItem;
import de.ixtebex.mitfahr.app.android.main.activity.list.TripOfferItemAdapter;
import de.ixtebex.mitfahr.app.android.main.conversation.RegularTripRequestConversation;
import de.ixtebex.mitfahr.app.android.main.conversation.ShowTripConversation;

import java.util.UUID;

public class OpenRegularTripOfferFragment extends ListFragment implements ChooseRequestDateDialogFragment.NoticeChooseRequestDialogListener{

	private final String TAG = this.getClass().getSimpleName();
	
	/**
	 * Both come from getInstance and are shared with other screens; this fragment does not own
	 * them.
	 */
	RegularTripRequestConversation regularTripRequestConversation;
	ShowTripConversation showTripConversation;
	
	TripOfferItemAdapter adapter;
	
	ChooseRequestDateDialogFragment requestDateDialogFragment;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_open_trip_offer, container, false);
		
		regularTripRequestConversation = RegularTripRequestConversation.getInstance();
		showTripConversation = ShowTripConversation.getInstance();
		
		// The cast requires the host activity to be a BaseActivity.
		adapter = new TripOfferItemAdapter((BaseActivity)getActivity());
		setListAdapter(adapter); 

		return rootView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Only with an accepted regular offer, which initTripRequest reads. It runs on every start
		// and each time replaces the related request with a new one that has a fresh id.
		if (regularTripRequestConversation.getAcceptedRegularTripOffer() != null) {
			initTripRequest();
		}
		
		// Set again on every start, replacing the previous listener.
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
				ListItem item = adapter.getItem(position);
				// Read at click time, so a tap uses the offer currently in the singleton, not the
				// one the rows were built from.
				RegularTripOfferTemplate regularTripOffer = regularTripRequestConversation.getAcceptedRegularTripOffer();

				if(ListItem.ItemType.regularOffer.equals(item.getType())) {
					
					// With no accepted offer, the offer row ignores taps.
					if(regularTripOffer != null) {
						showTripConversation.reset();
						showTripConversation.setDeparture(regularTripOffer.departure);
						showTripConversation.setDestination(regularTripOffer.destination);
						startActivity(new Intent(getActivity(), ShowTripActivity.class));
					}
				}
				else if(ListItem.ItemType.action.equals(item.getType())) {
					requestDateDialogFragment = new ChooseRequestDateDialogFragment();
					// The dialog is configured through its fields rather than arguments; the dates
					// run from the current moment on.
					requestDateDialogFragment.requestDates = regularTripOffer.getRequestDatesFromNow();
					// Makes this fragment the target of the dialog's onRequestDateSelected
					// callback.
					requestDateDialogFragment.listener = OpenRegularTripOfferFragment.this;
					requestDateDialogFragment.show(getFragmentManager(), requestDateDialogFragment.TAG);
				}
			}
			
		});
		
		RegularTripOfferTemplate regularOffer = RegularTripRequestConversation.getInstance().getAcceptedRegularTripOffer();
		
		if(regularOffer != null) {
			// Clearing first keeps repeated starts from duplicating rows; with no offer the
			// adapter keeps its earlier rows. The click handler finds rows by type, not by
			// position.
			adapter.clear();
			adapter.addItem(new RegularTripOfferItem(regularOffer, ListItem.ItemType.regularOffer)); //regular trip offer
			adapter.addItem(new SpaceItem()); 
			adapter.addItem(new RegularTripOfferItem(regularOffer, ListItem.ItemType.action));
			adapter.addItem(new SpaceItem()); 
			adapter.addItem(new LabelItem("Fahrer", ListItem.ItemType.passenger)); 
			adapter.addItem(new RegularTripOfferItem(regularOffer, ListItem.ItemType.openRegularOffer)); 
		}
	}
	
	/**
	 * Needs a non-null accepted offer, since every step reads it again. It builds a request for
	 * the current user from the offer's route and the conversation's message, links it to the
	 * offer and makes it the conversation's request.
	 */
	private void initTripRequest () {
		TripRequest relatedRequest = new TripRequest();
	 	relatedRequest.departure = regularTripRequestConversation.getAcceptedRegularTripOffer().departure;
	 	relatedRequest.destination = regularTripRequestConversation.getAcceptedRegularTripOffer().destination;

	    // An unset departure time is taken from the offer's earliest request date.
	    if(relatedRequest.departureTime == null) {
			relatedRequest.departureTime = regularTripRequestConversation.getAcceptedRegularTripOffer().getMinRequestDate().getTime();
	    }

	    relatedRequest.passenger = AppConstants.currentUser;
	    relatedRequest.message = regularTripRequestConversation.getMessage();
	    relatedRequest.deleted = false;
	    // A fresh random id on each call, so every start yields a distinct request object.
	    relatedRequest.id = UUID.randomUUID();
		
		regularTripRequestConversation.getAcceptedRegularTripOffer().relatedRequest = relatedRequest;
		regularTripRequestConversation.setTripRequest(relatedRequest);
	}

	@Override
	public void onRequestDateSelected() {
		// Only redraws the existing rows; the item list itself is not rebuilt here.
		adapter.notifyDataSetChanged();
	}
}
